/*
 * Holds three public String fields and no methods. Each is null until set.
 */
package com.fentevo.bharatcourier.Models;

public class DestinationMaster
{
     public String DESTINATION;
     public String DESTINATIONNAME;
     public String DESTINATIONCODE;
}
