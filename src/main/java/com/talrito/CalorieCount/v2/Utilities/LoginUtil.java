/*
 * Tells whether an activity class is one of the four sign-in or sign-up screens; equals compares
 * exact classes, so a subclass of one of them gives false, and a null class throws.
 */
package com.talrito.CalorieCount.v2.Utilities;

import com.talrito.CalorieCount.Activities.AbstractCalorieCountActivity;
import com.talrito.CalorieCount.v2.Activities.FacebookSignUpActivity;
import com.talrito.CalorieCount.v2.Activities.GPlusSignUpActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;
import com.talrito.CalorieCount.v2.Activities.SignUpActivity;

public class LoginUtil {

    public static boolean isLoginClass(Class<? extends AbstractCalorieCountActivity> theClass)
    {
        return (theClass.equals(SignInActivity.class)
                || theClass.equals(SignUpActivity.class)
                || theClass.equals(FacebookSignUpActivity.class)
                || theClass.equals(GPlusSignUpActivity.class));
    }
}
