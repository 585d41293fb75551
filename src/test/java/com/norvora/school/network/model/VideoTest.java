/*
 * Checks that a Video filled by Gson from its "puburl" text takes the video id from the URL's v
 * query parameter and builds the thumbnail address from it, and that any other address gives empty
 * text.
 */
package com.norvora.school.network.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class VideoTest {

    private static Video lesson(String url) {
        return new Gson().fromJson("{\"puburl\":\"" + url + "\"}", Video.class);
    }

    @Test
    public void youtubeIdAndThumbnailComeFromTheVParameter() {
        // The v parameter is not the first, so the id is found by name rather than by position.
        Video video = lesson("https://www.youtube.com/watch?t=5&v=abc123");
        assertEquals("abc123", video.getVideoId());
        assertEquals("https://img.youtube.com/vi/abc123/0.jpg", video.getCover());
    }

    @Test
    public void aUrlWithoutAnIdOrMalformedGivesNothing() {
        assertEquals("", lesson("https://youtu.be/abc123").getVideoId());
        assertEquals("", lesson("not a url").getCover());
    }
}
