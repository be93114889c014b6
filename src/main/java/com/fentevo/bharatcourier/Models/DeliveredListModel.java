/*
 * Declares an empty class with no fields or methods.
 */
package com.fentevo.bharatcourier.Models;

public class DeliveredListModel {
}
