/*
 * Receives search results or an error message from MovieSearchApi.
 */
package com.example.viumo.fragments.search;

import java.util.List;

public interface SearchCallback {
    void onSuccess(List<MovieItem> results);
    void onError(String errorMsg);
}
