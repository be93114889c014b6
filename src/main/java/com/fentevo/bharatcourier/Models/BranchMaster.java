/*
 * Holds three public String fields and no methods. Each is null until set.
 */
package com.fentevo.bharatcourier.Models;

public class BranchMaster
{
                 public   String BCODE ;
                 public   String BNAME;
                 public   String BRANCH;
}
