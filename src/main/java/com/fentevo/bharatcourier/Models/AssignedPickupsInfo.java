/*
 * Plain holder of fifteen public String fields and no methods. Every value, PICKUPWEIGHT and
 * PIECES included, is held as text and stays null until assigned.
 */
package com.fentevo.bharatcourier.Models;

public class AssignedPickupsInfo
{
            public   String PICKUPID ;
            public   String PICKUPREQNO;
            public   String PDATE;
            public   String PICKUPTIME;
            public   String ORIGIN;
            public   String CLIENT;
            public   String CONSIGNORMOBILENO;
            public   String CONSIGNORPIN;
            public   String PAYMENTTYPE;
            public   String  DESTINATION;
            public   String  PICKUPWEIGHT;
            public   String PICKUPSTATUS;
            public   String CONSIGNEEADDRESS;
            public   String AWBNO;
            public   String PIECES;

}
