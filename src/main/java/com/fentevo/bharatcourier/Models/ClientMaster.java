/*
 * Holds three public String fields and no methods. Each is null until set.
 */
package com.fentevo.bharatcourier.Models;

public class ClientMaster
{
   public   String CCODE ;
   public   String CLIENT;
   public   String CNAME;
}
