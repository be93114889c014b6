/*
 * Holds three public String fields and no methods. Each is null until set.
 */
package com.fentevo.bharatcourier.Models;

public class RcRemarks
{
    public String RCREMARKSCODE ;
    public String RCREMARKS;
    public String PKTSTATUS;
}
