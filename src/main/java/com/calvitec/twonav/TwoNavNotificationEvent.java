/*
 * Bundles a notification's type and six strings, fixed after construction, and offers two
 * encodings: a '|'-joined UTF-8 byte array and a Parcelable. Fields are matched by position only,
 * so the write order in writeToParcel and the read order in CREATOR must stay identical.
 */
package com.calvitec.twonav;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

/**
 * One notification handed from the notification services to the engine.
 */
public class TwoNavNotificationEvent implements Parcelable
{
	final NotificationEventType type;
	final String packageName;
	final String title;
	final String text;
	final String bigText;
	final String subText;
	final String infoText;

	public TwoNavNotificationEvent(NotificationEventType type, String packageName, String title, String text, String bigText, String subText, String infoText)
	{
		this.type = type;
		this.packageName = packageName;
		this.title = title;
		this.text = text;
		this.bigText = bigText;
		this.subText = subText;
		this.infoText = infoText;
	}

	/**
	 * The type and the six texts joined by '|', in UTF-8.
	 */
	public byte[] toByteArray()
	{
		// A null field appears as the text null; POSTED with package "p", title "T" and the rest
		// null gives "POSTED|p|T|null|null|null|null".
		String joined = type.name() + "|" + packageName + "|" + title + "|" + text + "|" + bigText + "|" + subText + "|" + infoText;
		return joined.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public int describeContents()
	{
		// Zero, because the parcel carries only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The type goes as its name, and valueOf on the reading side throws for a name with no
		// matching constant.
		dest.writeString(type.name());
		dest.writeString(packageName);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(bigText);
		dest.writeString(subText);
		dest.writeString(infoText);
	}

	public static final Parcelable.Creator<TwoNavNotificationEvent> CREATOR = new Parcelable.Creator<TwoNavNotificationEvent>()
	{
		@Override
		public TwoNavNotificationEvent createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so the seven readString calls consume the
			// fields in the order writeToParcel wrote them.
			return new TwoNavNotificationEvent(NotificationEventType.valueOf(in.readString()), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public TwoNavNotificationEvent[] newArray(int size)
		{
			return new TwoNavNotificationEvent[size];
		}
	};
}
