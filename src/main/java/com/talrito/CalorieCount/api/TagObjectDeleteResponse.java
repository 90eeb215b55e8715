/*
 * Wraps a tag_object_delete reply, keeping the raw JSON for callers and parsing no fields of its
 * own.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class TagObjectDeleteResponse extends APIResponse
{
    public TagObjectDeleteResponse(JSONObject json)
    {
        this.json = json;
    }

    @Override
    public String apiMethod()
    {
        return "tag_object_delete";
    }

}
