/*
 * Checks that a newly initialised app with no stored user sends the launcher's dispatch screen
 * straight on to sign-in.
 */
package com.talrito.CalorieCount;

import com.talrito.CalorieCount.Activities.DispatchActivity;
import com.talrito.CalorieCount.v2.Activities.SignInActivity;

import org.junit.Test;

public class StartTest extends AbstractAppTest {
	@Test
	public void dispatchOpensSignInForNewUser() throws Exception {
		start(DispatchActivity.class, null);
		next(SignInActivity.class);
	}
}
