// Stand-in for the Hyphenate SDK's location message body: a place and its coordinates. In this
// in-memory chat it is a text body whose text is the address, so lists show the address.
package com.hyphenate.chat;

public class EMLocationMessageBody extends EMTextMessageBody {
    private final double latitude;
    private final double longitude;

    public EMLocationMessageBody(String address, double latitude, double longitude) {
        super(address);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return getMessage();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
