/*
 * Holds one goal record from JSON: id, description, grade, category id with two category labels,
 * reward, redeemed state and exercise, right and wrong counts. Fields are declared after their
 * accessors, and Gson matches them by @SerializedName regardless of order. Every value, including
 * the counts, is a String, so callers parse numbers and flags themselves.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Goal {

    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGradeid() {
        return gradeid;
    }

    public void setGradeid(String gradeid) {
        this.gradeid = gradeid;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getCatar() {
        return catar;
    }

    public void setCatar(String catar) {
        this.catar = catar;
    }

    public String getCaten() {
        return caten;
    }

    public void setCaten(String caten) {
        this.caten = caten;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public void setRedeemed(String redeemed) {
        this.redeemed = redeemed;
    }

    public String getExcount() {
        return excount;
    }

    public void setExcount(String excount) {
        this.excount = excount;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getWrong() {
        return wrong;
    }

    public void setWrong(String wrong) {
        this.wrong = wrong;
    }

    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("gradeid")
    @Expose
    private String gradeid;
    @SerializedName("catid")
    @Expose
    private String catid;
    /**
     * Text, not a number. Sums or comparisons need parsing first.
     */
    @SerializedName("reward")
    @Expose
    private String reward;
    @SerializedName("catar")
    @Expose
    private String catar;
    @SerializedName("caten")
    @Expose
    private String caten;
    /**
     * A String, so the values that count as redeemed are decided by callers.
     */
    @SerializedName("redeemed")
    @Expose
    private String redeemed;
    /**
     * A count carried as text. A missing key leaves it null rather than 0.
     */
    @SerializedName("excount")
    @Expose
    private String excount;
    /**
     * The right and wrong counts are separate strings, and nothing here checks them against
     * excount.
     */
    @SerializedName("right")
    @Expose
    private String right;
    @SerializedName("wrong")
    @Expose
    private String wrong;



}
