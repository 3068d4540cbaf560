package com.alsatia.toefl.model.speaking;

import com.alsatia.toefl.model.Body;

import java.util.List;
import java.util.Map;

/**
 * Where a recording is uploaded: the URL and the form fields ({"key":…, "value":…}) to send with it.
 */
public class UploadParam extends Body<UploadParam> {
    private String uploadUrl;
    private List<Map<String, String>> params;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public List<Map<String, String>> getParams() {
        return params;
    }
}
