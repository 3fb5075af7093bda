/*
 * Has one constant, POSTED, which TwoNavNotificationEvent writes into and reads from parcels by
 * name.
 */
package com.calvitec.twonav;

public enum NotificationEventType
{
	POSTED
}
