/*
 * Builds a list of one node's Fibre Channel ports and what each port is linked to, using the
 * FcInfo and SanLink tables. getInterconnectsInfo runs one joined query, and for each port row it
 * calls getRemoteNodeDetails for the far-end WWN and getNodeWWN for the device. Names are turned
 * into display names when the port type is a switch, controller or tape drive port. Missing values
 * are written as --, and database errors are logged and rethrown.
 */
package com.me.opstor.utils;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.util.DeviceDetailsUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.me.opstor.common.SANLogger;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class InventoryUtil {

	static SANLogger out = new SANLogger(InventoryUtil.class.getName());
	
	/**
	 * Returns one Properties per result row, keyed srcname, srcwwn, remotewwn, remoteport,
	 * remotenode, remotetype and nodeWWN. A port with two links gives two entries, and a port with
	 * no link gives one entry whose remote keys are --.
	 */
	public static List getInterconnectsInfo(String name, long deviceId) throws Exception
	{
		ArrayList connPortsList = new ArrayList() ;
		Properties connProps = null;
		String selectQuery = null;
		ResultSet rs = null;
		try
		{
			// The case expression returns whichever link end is not this port, so a link stored in
			// either direction is found. WWNs beginning with Not are excluded, and single quotes
			// in the name are doubled for the SQL literal.
			selectQuery = "select DEVICE_ID, WWN, PORT_NAME, NODE_NAME, NODE_TYPE, " +
					"(case when FcInfo.WWN = SanLink.SOURCE then SanLink.DESTINATION else SanLink.SOURCE end) SOURCE_DEST_WWN" +
					" from FcInfo left join SanLink on (FcInfo.WWN = SanLink.SOURCE OR FcInfo.WWN = SanLink.DESTINATION) " +
					"where FcInfo.WWN not like 'Not%' and NODE_NAME='"+String.valueOf(name).replace("'", "''")+"';";
			rs = APIDBUtil.getInstance().getResultSet(selectQuery);
			while(rs.next())
			{
				connProps = new Properties();
				String portname = rs.getString("PORT_NAME");
				// srcname stays the raw port name unless the type lookup succeeds with one of the
				// three port kinds; a null or empty port name becomes --.
				String portDisName = portname;
				if(portname!=null && !portname.equals(""))
				{
					String portType = null;
					try
					{
						portType = DeviceDetailsUtil.getDeviceType(portname);
					}
					catch(Exception e)
					{
						out.throwing(e);
					}
					// If getDeviceType threw, portType is still null and the port keeps its own name.
					if (portType != null && (portType.indexOf("FCSwitchPort") != -1 || portType.indexOf("RAIDControllerPort") != -1 || portType.indexOf("TapeLibraryDrivePort") != -1))
					{
						portDisName = OpManagerDBUtil.getInstance().getDisplayName(portname);
						if(portDisName.equals(portname))
							portDisName = portname;
					}
				}
				else
				{
					portDisName="--";
				}
				
				connProps.put("srcname", portDisName);
				String wwnstr = rs.getString("WWN");
				connProps.put("srcwwn",wwnstr==null?"--":wwnstr);
				
				Object remotewwn = rs.getObject("SOURCE_DEST_WWN");
				if(remotewwn==null)
				{
					connProps.put("remotewwn", "--");
					connProps.put("remoteport", "--");
					connProps.put("remotenode", "--");
					connProps.put("remotetype", "--");
				}
				else
				{
					String repstr = remotewwn.toString();
					connProps.put("remotewwn", repstr);
					// getRemoteNodeDetails always fills the same three keys, so the copied values
					// are either display names or --.
					Properties remoteProps = getRemoteNodeDetails(repstr);
					for(int i =0;i<remoteProps.size();i++)
					{
						connProps.put("remoteport",remoteProps.get("remoteport"));
						connProps.put("remotenode",remoteProps.get("remotenode"));
						connProps.put("remotetype",remoteProps.get("remotetype"));

					}
				}
				// deviceId is the same for every row, so every entry gets the same node WWN, at
				// the cost of one query per row.
				String nodeWWN = getNodeWWN(deviceId);
				connProps.put("nodeWWN",nodeWWN);
				connPortsList.add(connProps);
			}
			rs.close();
		}
		catch(Exception ee)
		{
			out.throwing(ee);
			throw ee;
		}
		finally
		{
			if(rs != null)
			{
				try{
					rs.close();
				}
				catch(Exception e)
				{
					out.throwing(e);
				}
			}
		}
		out.info("getInterconnectsInfo::connPortsList::"+connPortsList);
		return connPortsList;		
	}
	
	/**
	 * Returns the WWN of the first FcInfo row for the device, or Not Available when it has none;
	 * the result set is closed on both success and error.
	 */
	public static String getNodeWWN(long deviceId) throws Exception
	{
		String nodeWWN = "Not Available";
		String selectQuery = "SELECT WWN FROM FcInfo "+
							 "WHERE DEVICE_ID="+deviceId;
		ResultSet rs = APIDBUtil.getInstance().getResultSet(selectQuery);
		try
		{
			if(rs.next())
			{
				nodeWWN = rs.getString(1);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			rs.close();
		}
		return nodeWWN;
	}
	
	/**
	 * Uses only the first FcInfo row matching the WWN; null columns become --, and no match gives
	 * -- for all three keys.
	 */
	public static Properties getRemoteNodeDetails(String remotewwn) throws Exception
	{
		Properties remoteProps = new Properties();
		String selectQuery = "SELECT FcInfo.PORT_NAME,FcInfo.NODE_NAME,FcInfo.NODE_TYPE,FcInfo.WWN FROM FcInfo " +
 								"WHERE  (FcInfo.WWN = '"+String.valueOf(remotewwn).replace("'", "''")+"')";
		ResultSet rs = APIDBUtil.getInstance().getResultSet(selectQuery);
		try
		{
			if(rs!=null && rs.next())
			{
				Object portobj = rs.getObject("PORT_NAME");
				Object nameobj = rs.getObject("NODE_NAME");
				Object typeobj = rs.getObject("NODE_TYPE");
				
				String remoteport = (portobj==null?"--":portobj.toString());
				String remotenode = (nameobj==null?"--":nameobj.toString());
				String remotetype = (typeobj==null?"--":typeobj.toString());

				String remotePortDis = remoteport;
				String remoteNodeDis = remotenode;
				// The port type is first looked up under node_port, such as sw1_p3. If that
				// throws, the bare port name is tried and is then also used as the display-name
				// key. A display name equal to its key falls back to the raw port name.
				String tempDisName = remotenode+"_"+remoteport;
				
				if(!remoteport.equals("--"))
				{
					String remotePortType = null;
					try
					{
						remotePortType = DeviceDetailsUtil.getDeviceType(tempDisName);
					}
					catch(Exception e)
					{
						if(remotePortType==null)
						{
							remotePortType = DeviceDetailsUtil.getDeviceType(remoteport);
							tempDisName = remoteport;
						}
					}
					if (remotePortType.indexOf("FCSwitchPort") != -1 || remotePortType.indexOf("RAIDControllerPort") != -1 || remotePortType.indexOf("TapeLibraryDrivePort") != -1)
					{
						remotePortDis = OpManagerDBUtil.getInstance().getDisplayName(tempDisName);
						if(tempDisName.equals(remotePortDis))
							remotePortDis = remoteport;					
					}				
				}
				// The node display name is looked up only when a node name was found; the type is
				// returned as stored.
				if(!remotenode.equals("--"))
					remoteNodeDis = OpManagerDBUtil.getInstance().getDisplayName(remotenode);
				remoteProps.put("remoteport",remotePortDis);
				remoteProps.put("remotenode",remoteNodeDis);
				remoteProps.put("remotetype",remotetype);
			}
			else
			{
				remoteProps.put("remoteport","--");
				remoteProps.put("remotenode","--");
				remoteProps.put("remotetype","--");
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(rs != null)
			{
				try{
					rs.close();
				}
				catch(Exception e)
				{
					out.throwing(e);
				}
			}
		}
		out.finest("getRemoteNodeDetails::Remote Props:: "+remoteProps);
		return remoteProps;
	}	
}
