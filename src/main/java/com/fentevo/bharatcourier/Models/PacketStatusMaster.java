/*
 * Holds two public String fields and no methods. Each is null until set.
 */
package com.fentevo.bharatcourier.Models;

public class PacketStatusMaster
{
    public  String PACKETSTATUSCODE;
    public  String PACKETSTATUS;

}
