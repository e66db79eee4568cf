/*
 * Describes one image, either a local gallery file or one with network addresses, that can be
 * passed between components as a Parcelable. getRecPhoto turns a local bean into a RecPhoto whose
 * three sizes all point at the same local path.
 */
package com.meldaren.recommandationapp.module.photochooser;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldaren.recommandationapp.model.RecPhoto;

public class PhotoBean implements Parcelable {

    /**
     * Local-image form: url becomes the empty string, and largeUrl and smallUrl stay null.
     */
    public PhotoBean(int id,String name,String path){
        this.bucketId = id;
        this.name = name;
        this.path = path;
        this.url = "";
    }

    /**
     * The middle-size address is stored as url, so url, smallUrl and largeUrl hold the three
     * sizes.
     */
    public PhotoBean(int id,String name,String path,String smallUrl,String midUrl,String largeUrl){
        this.bucketId = id;
        this.name = name;
        this.path = path;
        this.url = midUrl;
        this.largeUrl = largeUrl;
        this.smallUrl = smallUrl;
    }

    /**
     * Only path is carried over; bucketId, name and the URL fields are dropped, and isNet false
     * marks the photo as local.
     */
    public RecPhoto getRecPhoto(){
        RecPhoto recPhoto = new RecPhoto();
        recPhoto.middle = this.path;
        recPhoto.small = this.path;
        recPhoto.origin = this.path;
        recPhoto.isNet = false;
        return recPhoto;
    }

    public int bucketId;
    public String name;
    public String path;
    /** 网络图片地址*/
    public String url;
    /** 该图片对应的大图地址*/
    public String largeUrl;
    /** 该图片小图地址*/
    public String smallUrl;

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel source) {
            // Read order must match writeToParcel: bucketId, name, path, url, largeUrl, smallUrl.
            PhotoBean pb = new PhotoBean(source.readInt(),source.readString(),source.readString());
            // The three-argument constructor has already set url to the empty string; this read
            // replaces it with the parcelled value, which may be null.
            pb.url = source.readString();
            pb.largeUrl = source.readString();
            pb.smallUrl = source.readString();
            return pb;
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bucketId);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeString(this.largeUrl);
        dest.writeString(this.smallUrl);
    }
}
