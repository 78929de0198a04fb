/*
 * Stores the normal and retina image URLs of a thumbnail, read from the JSON keys "normal" and
 * "retina". url returns whichever one matches the device's retina setting from the application
 * class.
 */
package br.com.torbefen.model;

import br.com.torbefen.MobileAndroidApplication;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "thumbs")
public class Thumb extends BaseModel {
    @Column(name = "normal_url")
    @SerializedName("normal")
    private String normalUrl;

    @Column(name = "retina_url")
    @SerializedName("retina")
    private String retinaUrl;

    public String getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }

    public String getRetinaUrl() {
        return retinaUrl;
    }

    public void setRetinaUrl(String retinaUrl) {
        this.retinaUrl = retinaUrl;
    }

    public String url() {
        // When isRetina is true the retina URL is returned, otherwise the normal one.
        return MobileAndroidApplication.isRetina() ? retinaUrl : normalUrl;
    }
}
