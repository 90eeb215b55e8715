/*
 * Wraps a tag_object_add reply, keeping the raw JSON for callers and parsing no fields of its own.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

public class TagObjectAddResponse extends APIResponse
{
    public TagObjectAddResponse(JSONObject json)
    {
        this.json = json;
    }

    @Override
    public String apiMethod()
    {
        return "tag_object_add";
    }
}
