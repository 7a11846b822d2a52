/*
 * Looks up the MO by name through the TopoAPI that NmsUtil returns and gives back its type as the
 * model id.
 */
package com.me.opstor.integration.helper;

import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * Answers through the topology.
 */
public class CommonServiceHelperImpl implements CommonServiceHelper {

    @Override
    public String getModelIdFromMoName(String moName) throws Exception {
        return ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(moName).getType();
    }
}
