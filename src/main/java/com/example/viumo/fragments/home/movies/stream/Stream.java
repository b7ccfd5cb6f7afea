/*
 * Value holder for one stream variant; only the URL and resolution can be read back, while id,
 * size and duration are stored but have no getters.
 */
package com.example.viumo.fragments.home.movies.stream;

public class Stream {

        private String id;
        private String url;
        private String resolution;
        private long size;
        private int duration;

        public Stream(String id, String url, String resolution, long size, int duration) {
            this.id = id;
            this.url = url;
            this.resolution = resolution;
            this.size = size;
            this.duration = duration;
        }

        public String getUrl() { return url; }
        public String getResolution() { return resolution; }
    }
