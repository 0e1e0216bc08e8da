/*
 * Checks the Validator rules that sign-up, the password screens and the tag screens apply: ids of
 * 4 to 20 letters or digits, emails with surrounding spaces allowed, passwords of at least 8
 * characters without spaces, case-sensitive password matching, and tags made of a hash and letters
 * or digits of any script. Null input is treated as empty and never passes a check.
 */
package norraren.app.futurepia.messenger.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
	/** The rules SignUpActivity.validateInput and the password screens apply, as their messages state them. */
	@Test
	public void signUpAcceptsOnlyIdsEmailsAndPasswordsOfTheStatedForm() {
		// Bounds: "abc1" (4) passes and "abc" (3) fails; the 20-character id passes, the
		// 21-character one fails; an underscore is rejected.
		assertTrue(Validator.isValidId("abc1"));
		assertTrue(Validator.isValidId("a234567890123456789b"));
		assertFalse(Validator.isValidId("abc"));
		assertFalse(Validator.isValidId("a2345678901234567890c"));
		assertFalse(Validator.isValidId("ab_cd"));

		// Spaces around an otherwise valid address still pass.
		assertTrue(Validator.isValidEmail(" user.name@example.com "));
		assertFalse(Validator.isValidEmail("user@"));

		// "pa$$w0rd" has 8 characters and passes, "pa$$w0r" has 7 and fails; a space or 22
		// characters also fail.
		assertTrue(Validator.isValidPassword("pa$$w0rd"));
		assertFalse(Validator.isValidPassword("pa$$w0r"));
		assertFalse(Validator.isValidPassword("pass word1"));
		assertFalse(Validator.isValidPassword("p234567890123456789012"));

		assertTrue(Validator.isEmpty("   "));
		// Matching is case-sensitive: a final "d" against "D" fails.
		assertFalse(Validator.isPasswordMatch("pa$$w0rd", "pa$$w0rD"));
		// fields never filled in reach the checks as null
		assertTrue(Validator.isEmpty(null));
		assertFalse(Validator.isValidId(null) || Validator.isValidEmail(null) || Validator.isValidPassword(null));
		assertFalse(Validator.isPasswordMatch(null, null));
	}

	/** HashTagMenuActivity and WriteForkActivity add a tag only when it passes this check. */
	@Test
	public void hashTagsAreAHashFollowedByLettersOrNumbersOfAnyScript() {
		// Letters of any script count, so Hangul and accented Latin pass, while a lone "#", a
		// missing "#", punctuation or a space fail.
		assertTrue(Validator.isValid("#커피2"));
		assertTrue(Validator.isValidTag("#Café"));
		assertFalse(Validator.isValidTag("#"));
		assertFalse(Validator.isValidTag("coffee"));
		assertFalse(Validator.isValidTag("#cof!fee"));
		assertFalse(Validator.isValidTag("#co ffee"));
	}
}
