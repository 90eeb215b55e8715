/*
 * Account profile on top of AbstractLogData: ad flag, picture id, sign-up and birth dates, body
 * type, timezone, country, email, names and member name. Besides plain accessors, it turns the
 * integer noads flag into a Boolean. It also formats the height from the inherited getHeight and
 * getUnits, either as feet and inches or as centimetres.
 */
package com.talrito.CalorieCount.data;

import java.text.MessageFormat;
import java.util.Date;

public class UserAccountData extends AbstractLogData
{
    private int noads;

    public void setNoads(int value)
    {
        noads = value;
    }

    public int getNoads()
    {
        return noads;
    }

    /**
     * Only the value 1 gives true; 0, 2 or any other number gives false.
     */
    public Boolean getNoadsBoolean()
    {
        Boolean noadsBoolean = false;
        if (noads == 1)
        {
            noadsBoolean = true;
        }
        return noadsBoolean;
    }

    private String picid;

    public void setPicId(String value)
    {
        picid = value;
    }

    public String getPicId()
    {
        return picid;
    }

    private Date signupdate;

    public void setSignUpDate(Date value)
    {
        signupdate = value;
    }

    public Date getSignUpDate()
    {
        return signupdate;
    }

    private Date birthdate;

    public void setBirthDate(Date value)
    {
        birthdate = value;
    }

    public Date getBirthDate()
    {
        return birthdate;
    }

    private int bodytype;

    public void setBodyType(int value)
    {
        bodytype = value;
    }

    public int getBodyType()
    {
        return bodytype;
    }

    private String timezone;

    public void setTimezone(String value)
    {
        timezone = value;
    }

    /**
     * A null argument leaves the stored timezone unchanged instead of clearing it; any other
     * object is stored through its toString().
     */
    public void setTimezone(Object value)
    {
        if (value != null)
        {
            setTimezone(value.toString());
        }
    }

    public String getTimezone()
    {
        return timezone;
    }

    private String country;

    public void setCountry(String value)
    {
        country = value;
    }

    /**
     * Same rule as setTimezone(Object): null is ignored, anything else is stored as its
     * toString().
     */
    public void setCountry(Object value)
    {
        if (value != null)
        {
            setCountry(value.toString());
        }
    }

    public String getCountry()
    {
        return country;
    }

    private String email;

    public void setEmail(String value)
    {
        email = value;
    }

    public String getEmail()
    {
        return email;
    }

    private String firstName;

    public void setFirstName(String value)
    {
        firstName = value;
    }

    public String getFirstName()
    {
        return firstName;
    }

    private String lastName;

    public void setLastName(String value)
    {
        lastName = value;
    }

    public String getLastName()
    {
        return lastName;
    }

    private String username;

    public void setUsername(String value)
    {
        username = value;
    }

    public String getUsername()
    {
        return username;
    }

    private String memberName;

    public void setMemberName(String value)
    {
        memberName = value;
    }

    public String getMemberName()
    {
        return memberName;
    }

    /**
     * A null unit is treated as EN. For EN (any letter case) the height is read as inches, so 70
     * gives "5 ft 10 in". Any other unit prints the raw value followed by cm, so 178 gives "178
     * cm".
     */
    public String getHeightDisplay()
    {
        String s;
        String units = getUnits();
        if (units == null)
        {
            units = "EN";
        }
        if (units.equalsIgnoreCase("EN"))
        {
            int intinches = getHeightInches();
            int intfeet = getHeightFeet();
            s = MessageFormat.format("{0} ft {1} in", intfeet, intinches);
        }
        else
        {
            s = MessageFormat.format("{0} cm", getHeight());
        }
        return s;
    }

    public int getHeightFeet()
    {
        Double d = new Double(getHeight());
        // The cast truncates: 70 / 12 = 5.83 becomes 5 feet.
        int infeet = (int) (d / 12);
        return infeet;
    }

    public int getHeightInches()
    {
        int feet = getHeightFeet() * 12;
        int totalHeight = getHeight();
        // The leftover after the whole feet: 70 - 5 * 12 = 10 inches.
        int inches = totalHeight - feet;
        return inches;
    }
}
