/*
 * Parses one fixed messages JSON into a MessagesModel and checks how the parsed fields are split
 * up. Each field's title becomes its label, and its loginForm and registrationForm blocks reach
 * different getters. A field's default regex can be used directly with String.matches.
 */
package com.valvavo.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.parser.MessagesParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign-up, login and OTP forms check their fields against the server's messages: each form
 * reads its own block (registration or login) of a field, the field's title and its regex.
 */
@RunWith(RobolectricTestRunner.class)
public class FormMessagesTest {

    /**
     * Password and email each carry both a loginForm and a registrationForm block with different
     * values (min_char 6 against 8, and different blank texts). A mix-up between the two blocks
     * therefore fails an assertion. Mobile has only a registration block plus a regex.
     */
    private static MessagesModel parse() throws Exception {
        JSONObject json = new JSONObject("{"
                + "\"password\":{\"title\":\"Password\","
                + "  \"loginForm\":{\"blank\":\"Enter the password\",\"min_char\":6,\"min_length\":\"Min {0} characters\"},"
                + "  \"registrationForm\":{\"blank\":\"Choose a password\",\"min_char\":8,\"max_char\":20}},"
                + "\"mobile\":{\"title\":\"Mobile\",\"regex\":{\"default\":\"^[6-9][0-9]{9}$\"},"
                + "  \"registrationForm\":{\"blank\":\"Enter the mobile\",\"invalid\":\"Invalid mobile\",\"max_char\":10}},"
                + "\"email\":{\"title\":\"Email\","
                + "  \"loginForm\":{\"blank\":\"Enter the email\"},"
                + "  \"registrationForm\":{\"blank\":\"Email is required\",\"invalid\":\"Invalid email\"}}"
                + "}");
        // Each call gives the parser a new MessagesModel to fill, so the tests build their models
        // separately.
        return MessagesParser.parseMessages(new MessagesModel(), json);
    }

    @Test
    public void eachFormReadsItsOwnBlockOfAField() throws Exception {
        MessagesModel messages = parse();
        assertEquals("Password", messages.getPassword().getLabel());
        // Login form: at least 6 characters; sign-up form: 8 to 20.
        assertEquals(6, messages.getPassword().getPasswordValidation().getMinLength());
        assertEquals("Enter the password", messages.getPassword().getPasswordValidation().getRequiredMessage());
        // getMessages() must come from registrationForm: 8 and 20, not the login block's 6, and
        // the login block sets no maximum.
        assertEquals(8, messages.getPassword().getMessages().getMinLength());
        assertEquals(20, messages.getPassword().getMessages().getMaxLength());
        assertEquals("Email is required", messages.getEmail().getMessages().getRequiredMessage());
        assertEquals("Invalid email", messages.getEmail().getMessages().getInvalidMessage());
        // Email's loginForm blank text is reached through getEmailValidation(), apart from the
        // registration text checked just above.
        assertEquals("Enter the email", messages.getEmail().getEmailValidation().getRequiredMessage());
    }

    @Test
    public void mobileRegexRefusesAWrongNumber() throws Exception {
        MessagesModel messages = parse();
        assertEquals("Mobile", messages.getMobile().getLabel());
        assertEquals(10, messages.getMobile().getMessages().getMaxLength());
        String regex = messages.getMobile().getValidation().getRegex();
        // Trace: a ten-digit string starting with 9 matches, because 9 falls in 6-9 and nine more
        // digits follow. "1234" starts with 1 and is too short, so it fails.
        assertTrue("9876543210".matches(regex));
        assertFalse("1234".matches(regex));
        assertEquals("Invalid mobile", messages.getMobile().getMessages().getInvalidMessage());
    }

    @Test
    public void lastNameReadsItsOwnRegex() throws Exception {
        // A JSON holding only last_name shows that its regex is read from that field's own entry,
        // with no other fields present.
        MessagesModel messages = MessagesParser.parseMessages(new MessagesModel(), new JSONObject(
                "{\"last_name\":{\"title\":\"Last name\",\"regex\":{\"default\":\"^[a-zA-Z' ]+$\"}}}"));
        assertEquals("^[a-zA-Z' ]+$", messages.getLast_name().getValidation().getRegex());
    }
}
