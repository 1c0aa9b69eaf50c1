/*
 * Gathers the fields of an order-creation request: address, rental times, goods ids, quantity,
 * payment type, coupon and invoice ids, and a nested address. The object can pass between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order. The nested OrderAddress and the amount object travel as parcelables inside
 * it, and CREATOR is the entry point Android uses to rebuild instances.
 */
package com.lorvatix.business.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvivex.library.gson.GsonIgnoreAnnotation;

import java.util.ArrayList;

/**
 * 创建订单接口（B端）
 */
public class OrderProtocol implements Parcelable {
    public String addressId;
    public String remark;
    public String couponGainId;
    /**
     * Starts as an empty string for objects made with the no-arg constructor. The Parcel
     * constructor replaces it with whatever was written, which can be null.
     */
    public String invoiceId = "";
    public long rentEndTime;
    public long rentStartTime;
    public long rentHours;
    public int quantity; //商品件数
    public ArrayList<String> goodsIdList; //merchandiseId 集合

    public float num;  //商品数量
    public float price;  //商品价格

    public int payType = 0;//付款方式
    public OrderAddress addOrderAddressReq;


    /**
     * valuationMethod : 计租方式
     * topCategoryId : 一级类目ID
     */
    public String valuationMethod;
    public int type;
    /**
     * 金额数据
     */
    @GsonIgnoreAnnotation
    public AmountProtocol amountProtocol;
    /**
     * valuationMethodName and topCategoryId, like amountProtocol above, carry
     * GsonIgnoreAnnotation, yet all three are still written to and read from the parcel below.
     */
    @GsonIgnoreAnnotation
    public String valuationMethodName;
    @GsonIgnoreAnnotation
    public int topCategoryId;

    public OrderProtocol() {

    }
    /**
     * A Parcel is a flat stream with no field names, so every read here must mirror writeToParcel
     * exactly. For example, writing rentEndTime 1000 and then rentHours 5 but reading rentHours
     * first would give rentHours 1000 and rentEndTime 5, and every later value would shift with
     * them.
     */
    protected OrderProtocol(Parcel in) {
        addressId = in.readString();
        invoiceId = in.readString();
        rentEndTime = in.readLong();
        rentHours = in.readLong();
        rentStartTime = in.readLong();
        // A list written as null comes back as null, not as an empty list.
        goodsIdList = in.createStringArrayList();
        remark = in.readString();
        // The class loader lets the Parcel find the nested class when it rebuilds the address.
        addOrderAddressReq = in.readParcelable(OrderAddress.class.getClassLoader());
        valuationMethod = in.readString();
        amountProtocol = in.readParcelable(AmountProtocol.class.getClassLoader());
        valuationMethodName = in.readString();
        topCategoryId = in.readInt();
        quantity = in.readInt();
        couponGainId = in.readString();
        type = in.readInt();
        payType = in.readInt();
        num = in.readFloat();
        price = in.readFloat();
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressId);
        dest.writeString(invoiceId);
        dest.writeLong(rentEndTime);
        dest.writeLong(rentHours);
        dest.writeLong(rentStartTime);
        dest.writeStringList(goodsIdList);
        dest.writeString(remark);
        // A null address or amount is written as a null marker and read back as null.
        dest.writeParcelable(addOrderAddressReq,flags);
        dest.writeString(valuationMethod);
        dest.writeParcelable(amountProtocol,flags);
        dest.writeString(valuationMethodName);
        dest.writeInt(topCategoryId);
        dest.writeInt(quantity);
        dest.writeString(couponGainId);
        dest.writeInt(type);
        dest.writeInt(payType);
        dest.writeFloat(num);
        dest.writeFloat(price);
    }

    /**
     * Android looks up this static field by name to rebuild orders from a parcel.
     */
    public static final Creator<OrderProtocol> CREATOR = new Creator<OrderProtocol>() {
        @Override
        public OrderProtocol createFromParcel(Parcel in) {
            return new OrderProtocol(in);
        }

        @Override
        public OrderProtocol[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the caller fills later.
            return new OrderProtocol[size];
        }
    };



    /**
     * 地址
     */
    public static class OrderAddress implements Parcelable {

        /**
         * Eight address strings follow, parcelled in declaration order. Longitude and dimension
         * are kept as text rather than numbers.
         */
        public String province;
        public String city;

        public String area;

        public String fullAddress;

        public String longitude;

        public String dimension;


        public String commonAddressId;

        public String projectName;

        public OrderAddress() {
        }


        /**
         * Reads the eight strings in the same order writeToParcel writes them, province first and
         * projectName last. Adding a field means adding it at the same position on both sides.
         */
        protected OrderAddress(Parcel in) {
            province = in.readString();
            city = in.readString();
            area = in.readString();
            fullAddress = in.readString();
            longitude = in.readString();
            dimension = in.readString();
            commonAddressId = in.readString();
            projectName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(area);
            dest.writeString(fullAddress);
            dest.writeString(longitude);
            dest.writeString(dimension);
            dest.writeString(commonAddressId);
            dest.writeString(projectName);
        }

        /**
         * Used by the readParcelable call in the enclosing order to rebuild its address.
         */
        public static final Creator<OrderAddress> CREATOR = new Creator<OrderAddress>() {
            @Override
            public OrderAddress createFromParcel(Parcel in) {
                return new OrderAddress(in);
            }

            @Override
            public OrderAddress[] newArray(int size) {
                return new OrderAddress[size];
            }
        };

    }
}
