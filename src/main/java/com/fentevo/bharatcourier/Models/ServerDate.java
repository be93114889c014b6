/*
 * Holds a single public String field and no methods.
 */
package com.fentevo.bharatcourier.Models;

public class ServerDate
{
    public String SERVERDATE;
}
