/*
 * Loads a model's metadata XML and builds two lookup tables from it: one keyed by component id and
 * one keyed by performance monitor name. The constructor builds the file path from the model id
 * and parses the file through XmlUtil. It then runs both parsers against the shared doc field, so
 * doc must be set before either parser runs. Both maps are built once. The lookup methods only
 * read componentMap after that. Optional attributes that are absent are left out rather than
 * failing the parse.
 */
package com.me.opstor.utils.cli;

import com.adventnet.nms.util.FileConstants;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParserForModel
{
	private String modelId=null;
	/**
	 * Maps a component id to a map holding name, sourceComponent, an optional managedObject, and
	 * the property, columnType and statusPollColumns entries built by xmlcomponentParser.
	 */
	public Map<String,Map> componentMap  = null;
	/**
	 * Maps a monitor name to its settings map. LinkedHashMap keeps monitors in the order they
	 * appear in the file.
	 */
	public LinkedHashMap<String,Map> performanceMap  = null;
	static SANLogger out = new SANLogger(XmlParserForModel.class.getName());
	
	private Document doc =null;
	private XmlParserForModel()
	{
	}
	public XmlParserForModel(String modelId)
	{
		this.modelId=modelId;
		// For model id "m1" the path is CONF_DIR, then "..", a separator, "metadata", a separator
		// and "m1.xml". No separator is inserted between CONF_DIR and "..".
		String filePath=FileConstants.CONF_DIR+".."+File.separator+"metadata"+File.separator+modelId+".xml";
		// createDocument logs the error and returns null when parsing fails, so the normalize call
		// then throws a NullPointerException out of the constructor.
		doc = XmlUtil.createDocument(filePath);
		doc.getDocumentElement().normalize();
		// Both parsers read the doc field, so they must run after it has been assigned and
		// normalized.
		componentMap=xmlcomponentParser();
		performanceMap=xmlPerformanceParser();
		Iterator itr=componentMap.keySet().iterator();
		while(itr.hasNext()) 
		{
			String id=(String)itr.next();
			out.fine(id+" : "+componentMap.get(id));
		}
		itr=performanceMap.keySet().iterator();
		while(itr.hasNext())
		{
			String monitor=(String)itr.next();
			out.fine(monitor+" : "+performanceMap.get(monitor));
		}
	}
	
	/**
	 * Walks every component element in the document. A component missing id, name or
	 * sourceComponent throws into the outer catch, so that component and all later ones are left
	 * out of the returned map.
	 */
	private Map<String,Map> xmlcomponentParser()
	{
		Map<String,Map> map=new HashMap<String,Map>();
		try
		{
			NodeList compList = doc.getElementsByTagName("component");
				for (int temp = 0; temp < compList.getLength(); temp++) 
				{
					Map componentMap=new HashMap();
					Node node = compList.item(temp);
					String compid = node.getAttributes().getNamedItem("id").getNodeValue();
					String compName=node.getAttributes().getNamedItem("name").getNodeValue();
					Properties columnTypeProps = new Properties();
					List<String> statusPollColumns = new ArrayList<String>();
					try
					{
						// getNamedItem returns null when managedObject is absent, and the
						// resulting exception is caught, so the key is simply not added.
						String compmo = node.getAttributes().getNamedItem("managedObject").getNodeValue();
						componentMap.put("managedObject",compmo);
					}
					catch(Exception e)
					{
						// not available
					}
					String compsource = node.getAttributes().getNamedItem("sourceComponent").getNodeValue();
					
					componentMap.put("name",compName);
					componentMap.put("sourceComponent",compsource);
					
					
					 // Children include whitespace text nodes, whose getAttributes is null. The
					 // instanceName lookup then throws, and the surrounding catch skips them.
					 NodeList pList = node.getChildNodes();
					 Map<String, String> propertyMap = new HashMap<String, String>();
					 for (int i=0;i<pList.getLength();i++)
					 {
						 try
						 {
					        	Node propertyNode = pList.item(i);
		        				try
		        				{
					        		// A property with forUI="true", in any case, is left out of
					        		// all three collections.
					        		String forUI = propertyNode.getAttributes().getNamedItem("forUI").getNodeValue();
		        					if(forUI.equalsIgnoreCase("true"))
		        					{
		        						continue;
		        					}
		        				}
		        				catch(Exception e)
		        				{
		        					// property has no forUI hint
		        				}
		        				String instName = propertyNode.getAttributes().getNamedItem("instanceName").getNodeValue();
		        				String colName = propertyNode.getAttributes().getNamedItem("columnName").getNodeValue();
		        				try
		        				{
		        					String colType = propertyNode.getAttributes().getNamedItem("columntype").getNodeValue();
		        					columnTypeProps.setProperty(colName, colType);
		        				}
		        				catch(Exception e)
		        				{
		        					// not available
		        				}
		        				try
		        				{
		        					String statusPoll = propertyNode.getAttributes().getNamedItem("statuspoll").getNodeValue();
		        					if(statusPoll.equalsIgnoreCase("true"))
		        					{
		        						// For example, columnName "status" with statuspoll="TRUE"
		        						// adds "status" here, besides mapping status to its
		        						// instanceName.
		        						statusPollColumns.add(colName);
		        					}
			        				
		        				}
		        				catch(Exception e)
		        				{
		        					// not available
		        				}
		        				// Keyed by column name, so when two properties share a columnName
		        				// only the later instanceName remains.
		        				propertyMap.put(colName,instName);
						 }catch(Exception e){}
				}
				componentMap.put("property", propertyMap);
				componentMap.put("columnType", columnTypeProps);	
				componentMap.put("statusPollColumns", statusPollColumns);
                map.put(compid,componentMap);
				
			}
		}
		catch(Exception e)
		{
			out.throwing(e);
		}
		return map;
	}
	
	private Map getComponentMapforId(String compId)
	{
		return componentMap.get(compId);
	}
	public LinkedHashMap getComponentMapforList(String compId)
	{
		return getComponentMapforList(compId, ",");
	}
	public LinkedHashMap getComponentMapforList(String compId,String delim)
	{
		LinkedHashMap map = new LinkedHashMap();
		// delim goes to String.split and is therefore a regular expression. "a,b" gives entries a
		// and b in that order, and an id not in componentMap maps to null.
		String compIdarr[]=compId.split(delim);
		for(String comp:compIdarr)
		{
			map.put(comp,getComponentMapforId(comp));
		}
		return map;
	}
	
	/**
	 * Each child of a performancemonitor element that has monitor, command and read attributes
	 * becomes one entry. A child missing any of these, including text nodes, is skipped by the
	 * catch.
	 */
	private LinkedHashMap<String, Map> xmlPerformanceParser()
	{
		LinkedHashMap<String,Map> map=new LinkedHashMap<String,Map>();
		try 
		{
			NodeList perfList = doc.getElementsByTagName("performancemonitor");
			for (int temp = 0; temp < perfList.getLength(); temp++) 
			{
					Node node = perfList.item(temp);
					
		        	NodeList pList = node.getChildNodes();
					 Map<String, String> propertyMap = null;
					 for (int i=0;i<pList.getLength();i++)
					 {
						 try{
						 // A new map is made for every child, so a skipped child leaves nothing in
						 // map.
						 propertyMap = new HashMap<String, String>();
						 Node propertyNode = pList.item(i);
						 String monitor = propertyNode.getAttributes().getNamedItem("monitor").getNodeValue();
						 String command = propertyNode.getAttributes().getNamedItem("command").getNodeValue().trim();
						 String read = propertyNode.getAttributes().getNamedItem("read").getNodeValue().trim();
						 // Optional attributes are appended in a fixed order: command "iostat"
						 // with interval "5", count "3" and output "-x" becomes "iostat -interval
						 // 5 -count 3 -x".
						 try
							{
								String interval = propertyNode.getAttributes().getNamedItem("interval").getNodeValue();
								command=command+" -interval "+interval;
							}
							catch(Exception e)
							{
								// interval not specified
							}
							try
							{
								String count = propertyNode.getAttributes().getNamedItem("count").getNodeValue();
								command=command+" -count "+count;
							}
							catch(Exception e)
							{
								// not available
							}
							try
							{
								String output = propertyNode.getAttributes().getNamedItem("output").getNodeValue();
								command=command+" "+output;
							}
							catch(Exception e)
							{
								// not available
							}
							try
							{
								String startsWith = propertyNode.getAttributes().getNamedItem("startswith").getNodeValue();
								propertyMap.put("startswith",startsWith);
							}
							catch(Exception e)
							{
								// not available
							}
							try
							{
								String referName = propertyNode.getAttributes().getNamedItem("referName").getNodeValue();
								propertyMap.put("referName",referName);
							}
							catch(Exception e)
							{
								// not available
							}
							try
							{
								String unitConversion = propertyNode.getAttributes().getNamedItem("unitConversion").getNodeValue();
								propertyMap.put("unitConversion",unitConversion);
							}
							catch(Exception e)
							{
								// not available
							}
							try
							{
								String conditionColumnName = propertyNode.getAttributes().getNamedItem("conditionColumnName").getNodeValue();
								propertyMap.put("conditionColumnName",conditionColumnName);								
							}
							catch(Exception e){
								// not available
							}
							try
							{
								String conditionColumnValue = propertyNode.getAttributes().getNamedItem("conditionColumnValue").getNodeValue();
								propertyMap.put("conditionColumnValue",conditionColumnValue);
							}
							catch(Exception e)
							{
								// not available
							}
							
							propertyMap.put("command",command);
							propertyMap.put("read",read);
							// A repeated monitor name replaces the earlier settings but keeps the
							// first one's position in the LinkedHashMap.
							map.put(monitor,propertyMap);
						}
						 catch(Exception e){
							 }
				}
			}
		}
		catch(Exception e)
		{
			out.throwing(e);
		}
		return map;
	}
	
    public  LinkedHashMap<String, Map> getPerformanceMap() {
        return performanceMap;
    }
	/**
	 * An unknown id makes the lookup null. The resulting exception is printed and null is
	 * returned.
	 */
	public String getSourceTableForComponent(String componentId)
	{
		String sourceComponent=null;
		try
		{
			sourceComponent =  (String) getComponentMapforId(componentId).get("sourceComponent");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return sourceComponent;
	}
}
