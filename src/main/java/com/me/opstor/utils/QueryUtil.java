/*
 * Appends ordering and paging to a SQL query in the dialect of the database named by
 * PureServerUtils, with branches for mysql, postgresql and mssql; any other name leaves the query
 * unchanged.
 */
package com.me.opstor.utils;

import com.adventnet.nms.util.PureServerUtils;
import com.me.opstor.common.SANLogger;

public class QueryUtil {

    private static SANLogger out = new SANLogger(QueryUtil.class.getName());

    public static String addLimit(String query, int offset, int limit, boolean isAscendingOrder, String sortByColumn) throws Exception {
        out.info("[ " + QueryUtil.class.getSimpleName() + " - addLimit ] Query before adding Limit = " + query);
		// A null or blank query is returned untouched, before the database name is fetched.
		if(query == null || query.trim().equals("")){
            out.warning("[ "+QueryUtil.class.getSimpleName()+" - addLimit ] Query is null or empty string. Query = "+query);
            out.info("[ " + QueryUtil.class.getSimpleName() + " - addLimit ] Query after adding Limit = " + query);
			return query;
		}
        String db = PureServerUtils.getDatabaseName().toLowerCase();
        int queryOffset = 0;
        int queryLimit = 10;
        // Out-of-range paging values are replaced rather than rejected: a negative offset becomes
        // 0 and a limit below 10 becomes 10, e.g. offset -5 and limit 3 give offset 0 and limit
        // 10.
        if(offset >= 0)
            queryOffset = offset;
        if(limit >= 10)
            queryLimit = limit;
        
        if (db != null) {
            // For offset 20, limit 25, ascending order and column name, mysql appends " ORDER BY
            // name ASC LIMIT 20,25" and postgresql appends " ORDER BY name ASC LIMIT 25 OFFSET
            // 20".
            if (db.equalsIgnoreCase("mysql")) {
				StringBuffer queryBuffer = new StringBuffer(query);				
                queryBuffer.append(" ORDER BY ");
                // sortByColumn is inserted as raw text, so it must already be a valid column
                // expression.
                queryBuffer.append(sortByColumn);
                queryBuffer.append(isAscendingOrder ? " ASC" : " DESC");
				queryBuffer.append(" LIMIT ");
				queryBuffer.append(queryOffset);
				queryBuffer.append(",");
				queryBuffer.append(queryLimit);
				query = queryBuffer.toString();
            } else if (db.equalsIgnoreCase("postgresql")) {
                StringBuffer queryBuffer = new StringBuffer(query);
                queryBuffer.append(" ORDER BY ");
                queryBuffer.append(sortByColumn);
                queryBuffer.append(isAscendingOrder ? " ASC" : " DESC");
                queryBuffer.append(" LIMIT ");
                queryBuffer.append(queryLimit);
                queryBuffer.append(" OFFSET ");
                queryBuffer.append(queryOffset);
				query = queryBuffer.toString();
            } else if (db.equalsIgnoreCase("mssql")) {
                // mssql wraps the query and numbers its rows from 1 with row_number, so the window
                // runs from offset+1 to offset+limit: offset 20 and limit 25 keep rows 21 to 45.
                StringBuffer queryBuffer = new StringBuffer("select * from (select temp1.*,row_number() over ( ORDER BY ");
                queryBuffer.append(sortByColumn);
                queryBuffer.append(isAscendingOrder ? " ASC" : " DESC");
                queryBuffer.append(") as rowindex from (");
                queryBuffer.append(query);
                queryBuffer.append(")temp1)temp2 where rowindex between ");
                queryBuffer.append(queryOffset + 1);
                queryBuffer.append(" and ");
                queryBuffer.append(queryOffset + queryLimit);
                query = queryBuffer.toString();
            }
        } else {
            out.warning("[ " + QueryUtil.class.getSimpleName() + " - addLimit ] Unable to fetch the DBMS Name.");
        }
        out.info("[ " + QueryUtil.class.getSimpleName() + " - addLimit ] Query after adding Limit = " + query);
        return query;
    }

}
