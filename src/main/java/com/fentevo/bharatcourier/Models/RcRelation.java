/*
 * Holds two public String fields and no methods. Each is null until set.
 */
package com.fentevo.bharatcourier.Models;

public class RcRelation
{
          public String RCRELATIONCODE ;
          public String RCRELATIONNAME;
}
