package com.meldaren.recommandationapp.controller;

import com.meldaren.recommandationapp.BackendTestCase;
import com.meldaren.recommandationapp.data.RegionProvinceData;
import com.meldaren.recommandationapp.service.db.DatabaseConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FusionBusDbTest {

    @Before
    public void freshProcess() throws Exception {
        BackendTestCase.freshProcess();
    }

    @Test
    public void queryRegionDataReachesQueryRegionActor() throws Exception {
        RecordingCallBack cb = new RecordingCallBack();
        FusionMessage msg = new FusionMessage("dbService", "queryRegionData", cb);
        msg.setParam(DatabaseConstants.MESSAGE_QUERY, DatabaseConstants.MESSAGE_QUERY_PROVINCE);

        FusionBus.getInstance(RuntimeEnvironment.getApplication()).sendMessage(msg);
        cb.await();

        assertNull(cb.failed == null ? null : cb.failed.getErrorMsg(), cb.failed);
        assertNotNull(cb.finished);
        assertTrue(cb.started);
        assertTrue(cb.allOnMainThread);
        // Only QueryRegionActor fills the response with a province list.
        assertTrue(msg.getResponseData() instanceof ArrayList);
        for (Object province : (ArrayList<?>) msg.getResponseData()) {
            assertTrue(province instanceof RegionProvinceData);
        }
    }
}
