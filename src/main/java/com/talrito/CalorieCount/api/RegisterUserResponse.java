/*
 * Reads the user id from a register_user reply. If the userid key is missing or unreadable, the
 * exception is swallowed and getUserId returns null.
 */
package com.talrito.CalorieCount.api;

import org.json.JSONObject;

@Deprecated
public class RegisterUserResponse extends APIResponse
{
    /*
     * Response Keys
     * "userid"
     */

    private static final String TAG = RegisterUserResponse.class.getName();
    private String userId = null;

    public RegisterUserResponse(JSONObject json)
    {
       try
       {
           userId = json.getString("userid");
       }
       catch(Exception e) { }
    }

    public String getUserId()
    {
        return userId;
    }

    @Override
    public String apiMethod()
    {
        return "register_user";
    }
}
