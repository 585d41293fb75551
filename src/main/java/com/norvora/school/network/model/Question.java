/*
 * Gson model of a quiz question with its audio, title, photo and list of answers, plus two local
 * flags for whether it was selected and answered correctly.
 */
package com.norvora.school.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {

    @Expose
    @SerializedName("questionid")
    private String questionid;
    @Expose
    @SerializedName("qaudio")
    private String qaudio;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("photo")
    private String photo;
    @Expose
    @SerializedName("answers")
    private ArrayList<Answer> answers = null;

    private boolean isSelected = false;
    private boolean isCorrect = false;

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public boolean isSelected(){return isSelected;}
    public boolean isCorrect(){return isCorrect;}


    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public String getQaudio() {
        return qaudio;
    }

    public void setQaudio(String qaudio) {
        this.qaudio = qaudio;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }
}
