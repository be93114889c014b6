package com.fentevo.bharatcourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentevo.bharatcourier.Activities.LoginActivity;
import com.fentevo.bharatcourier.Database.DatabaseHandlerSelect;

import org.junit.Test;

public class SplashScreenTest extends AppTestCase {

    @Test
    public void startsSeedsMastersAndReachesLogin() throws Exception {
        Activity screen = launch();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        assertTrue(screen instanceof LoginActivity);
        DatabaseHandlerSelect db = new DatabaseHandlerSelect(app);
        assertEquals(2, db.getRecordCount("ClientMaster"));
        assertEquals("DELIVERED", db.getDeliveryStatusList().get(0).PACKETSTATUS);
    }
}
