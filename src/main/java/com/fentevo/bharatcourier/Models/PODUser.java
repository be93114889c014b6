package com.fentevo.bharatcourier.Models;

/**
 * Plain holder of nine public String fields and no methods. All are null until assigned.
 */
public class PODUser {
    public String ECode;
    public String IMEINo;
    public String EName;
    public String UserPassword;
    public String AppVersion;
    public String CreatedDate;
    public String LoggedInStatus;
    public String ServerDate;
    public String Result;
}
