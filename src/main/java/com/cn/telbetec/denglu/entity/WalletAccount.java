/*
 * Holds one wallet entry, with its name, keys, coin, address, keystore, password and alias, on top
 * of the shared credential fields it inherits. Gson handles each field of its own through @Expose,
 * and equals and hashCode define equality by content. The Parcelable code copies its own fields
 * and then the inherited ones in one fixed order.
 */
package com.cn.telbetec.denglu.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Objects;

public class WalletAccount extends BaseCredential implements Parcelable {

    @Expose
    public String walletName;
    @Expose
    public String privateKey;
    @Expose
    public String publicKey;
    @Expose
    public String coinName;
    @Expose
    public String address;
    @Expose
    public String keyStore;
    @Expose
    public String password;
    @Expose
    public String alias;

    /**
     * The display name is walletName alone; alias plays no part here.
     */
    @Override
    public String getDisplayName() {
        return this.walletName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * remark, walletName, privateKey and address are compared with equals and coinName with
     * toLowerCase, so these must be non-null on this object (coinName on both); the rest use
     * null-safe Objects.equals. Coin names match regardless of case, e.g. "Abc" equals "abc".
     * Inherited fields other than remark, such as rowId and uid, are ignored, so the same wallet
     * stored in two rows compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WalletAccount that = (WalletAccount) o;

        if (!remark.equals(that.remark)) return false;
        if (!walletName.equals(that.walletName)) return false;
        if (!privateKey.equals(that.privateKey)) return false;
        if (!Objects.equals(publicKey, that.publicKey)) return false;
        if (!coinName.toLowerCase().equals(that.coinName.toLowerCase())) return false;
        if (!address.equals(that.address)) return false;
        if (!Objects.equals(keyStore, that.keyStore)) return false;
        if (!Objects.equals(password, that.password)) return false;
        return Objects.equals(alias, that.alias);
    }

    /**
     * Mixes the same fields that equals compares, multiplying by 31 at each step; walletName,
     * privateKey, coinName and address are dereferenced directly and must be non-null, while null
     * optional fields add 0.
     */
    @Override
    public int hashCode() {
        int result = walletName.hashCode();
        result = 31 * result + privateKey.hashCode();
        result = 31 * result + (publicKey != null ? publicKey.hashCode() : 0);
        result = 31 * result + coinName.hashCode();
        result = 31 * result + address.hashCode();
        result = 31 * result + (keyStore != null ? keyStore.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        return result;
    }

    /**
     * 地址是否以 tNULS 开头
     */
    public boolean hasNulsAddress(){
        // A null address yields false; the prefix check is case-sensitive, so "tnuls..." does not
        // match.
        if (address == null)
            return false;
        return address.startsWith("tNULS");
    }

    /**
     * accountTag is printed under the label favorite.
     */
    @NonNull
    @Override
    public String toString() {
        return "WalletAccount{" +
                "walletName='" + walletName + '\'' +
                ", privateKey='" + privateKey + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", coinName='" + coinName + '\'' +
                ", address='" + address + '\'' +
                ", keyStore='" + keyStore + '\'' +
                ", password='" + password + '\'' +
                ", alias='" + alias + '\'' +
                ", rowId=" + rowId +
                ", customFields=" + customFields +
                ", remark='" + remark + '\'' +
                ", frequency=" + frequency +
                ", lastUseTime=" + lastUseTime +
                ", favorite=" + accountTag +
                ", labels='" + labels + '\'' +
                ", userRowId=" + userRowId +
                ", version=" + version +
                ", uid='" + uid + '\'' +
                ", insertTime=" + insertTime +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * Own fields go first, then the inherited ones; the Parcel constructor must read them back in
     * exactly this order and with the same types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.walletName);
        dest.writeString(this.privateKey);
        dest.writeString(this.publicKey);
        dest.writeString(this.coinName);
        dest.writeString(this.address);
        dest.writeString(this.keyStore);
        dest.writeString(this.password);
        dest.writeString(this.alias);
        dest.writeInt(this.rowId);
        // writeList stores each custom field with its type so that readList can rebuild them with
        // CustomField's class loader.
        dest.writeList(this.customFields);
        dest.writeString(this.remark);
        dest.writeInt(this.frequency);
        dest.writeLong(this.lastUseTime);
        dest.writeInt(this.accountTag);
        dest.writeString(this.labels);
        dest.writeInt(this.userRowId);
        dest.writeInt(this.version);
        dest.writeString(this.uid);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.updateTime);
    }

    public WalletAccount() {
    }

    protected WalletAccount(Parcel in) {
        this.walletName = in.readString();
        this.privateKey = in.readString();
        this.publicKey = in.readString();
        this.coinName = in.readString();
        this.address = in.readString();
        this.keyStore = in.readString();
        this.password = in.readString();
        this.alias = in.readString();
        this.rowId = in.readInt();
        // The list is created before readList fills it, so customFields is never null on an
        // unparceled copy.
        this.customFields = new ArrayList<>();
        in.readList(this.customFields, CustomField.class.getClassLoader());
        this.remark = in.readString();
        this.frequency = in.readInt();
        this.lastUseTime = in.readLong();
        this.accountTag = in.readInt();
        this.labels = in.readString();
        this.userRowId = in.readInt();
        this.version = in.readInt();
        this.uid = in.readString();
        this.insertTime = in.readLong();
        this.updateTime = in.readLong();
    }

    public static final Parcelable.Creator<WalletAccount> CREATOR = new Parcelable.Creator<WalletAccount>() {
        @Override
        public WalletAccount createFromParcel(Parcel source) {
            return new WalletAccount(source);
        }

        @Override
        public WalletAccount[] newArray(int size) {
            return new WalletAccount[size];
        }
    };
}
