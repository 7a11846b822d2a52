/*
 * Starts another program's main method inside this JVM, driven by two XML files: one of name/value
 * property variables and one launch file with the main class, system properties and arguments. The
 * constructor loads the variables, sets the system properties and builds the argument array
 * filtered by OS. It then calls the target main and returns only after that main returns.
 */
package com.me.opstor.utils;

import com.me.opstor.common.SANLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JavaLauncher {
	
	public static SANLogger out = new SANLogger(JavaLauncher.class.getName());
	
	/**
	 * Holds the ${name} substitutions; a repeated name keeps its last value.
	 */
	Properties variables = new Properties();
	
	public JavaLauncher(String launchxml, String variablesxml, String os) throws Exception
	{
		Document doc = XmlUtil.parseAndCreateDocument(launchxml,false);
		Element root = doc.getDocumentElement();
		
		Document vardoc = XmlUtil.parseAndCreateDocument(variablesxml, false);
		Element varroot = vardoc.getDocumentElement();
		
		NodeList nl = varroot.getElementsByTagName("property");
		int length = nl.getLength();
		for(int i=0; i < length;i++)
		{
			Element el = (Element)nl.item(i);
			String name = el.getAttribute("name");
			String value = el.getAttribute("value");
			variables.put(name,value);
		}
		
		nl = root.getElementsByTagName("system_properties");
		if(nl.getLength() > 0)
		{
			Element sys_props_el = (Element)nl.item(0);
			nl = sys_props_el.getElementsByTagName("property");
			length = nl.getLength();
			for(int i=0; i < length; i++)
			{
				Element el = (Element)nl.item(i);
				String name = el.getAttribute("name");
				String value = el.getAttribute("value");
				// The name is the text between the first { and the last }, so ${home}/x uses the
				// value of home and drops /x. A name missing from variables gives null, which
				// System.setProperty rejects.
				if(value.startsWith("$"))
				{
					String varname = value.substring(value.indexOf("{")+1,value.lastIndexOf("}"));
					value = variables.getProperty(varname);
				}
				System.setProperty(name,value);
			}
		}
		nl = root.getElementsByTagName("arguments");
		// The launch file must contain an arguments element, and only the first one is read.
		Element arguments_el = (Element)nl.item(0);
		nl = arguments_el.getElementsByTagName("arg");
		length = nl.getLength();
		ArrayList al = new ArrayList();
		for(int i=0; i < length; i++)
		{
			Element el = (Element)nl.item(i);
			String os_temp = el.getAttribute("os");
			// An arg without an os attribute is kept on every OS; otherwise it needs an exact,
			// case-sensitive match with os.
			if(os_temp != null && !os_temp.equals("") && !os.equals(os_temp))
			{
				continue;
			}
			String arg = el.getAttribute("value");
			if(arg.startsWith("$"))
			{
				String varname = arg.substring(arg.indexOf("{")+1,arg.lastIndexOf("}"));
				arg = variables.getProperty(varname);
			}
			al.add(arg);
		}
		String args[] = (String[])al.toArray(new String[0]);
		
		String mainclass = root.getAttribute("mainclass");
		try
		{
			Class maincls = Class.forName(mainclass);
			// The target is looked up as a static main(String[]) and invoked with a null receiver.
			// Exceptions from lookup or from the called main are logged and rethrown.
			Class params[]={new String[0].getClass()};
			Method mtd = maincls.getMethod("main", params);
			
			mtd.invoke(null, new Object [] {args});
		}
		catch(Exception e)
		{
			out.throwing(e);
			throw e;
		}
	}

	public static void main(String[] args) throws Exception
	{
		// Fewer than three arguments ends the process with status 1.
		if(args.length < 3)
		{
			out.info("Usage: java JavaLauncer <launch xml> <variables xml> <os name>");
			System.exit(1);
		}
		new JavaLauncher(args[0], args[1], args[2]);
	}
	
}
