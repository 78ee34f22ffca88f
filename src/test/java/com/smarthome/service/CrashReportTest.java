/*
 * Runs a GreenMail SMTP server on a dynamic loopback port and points the app's mail settings at
 * it. An exception thrown on a plain thread goes to the app's uncaught handler. The test checks
 * that the app asked to exit, then restarts it with startAgain and expects one mail holding the
 * stack trace. The second test shows that a start with no stored crash sends nothing.
 */
package com.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.smarthome.TestHost;
import com.smarthome.TestTalk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.storage.CrashLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.mail.internet.MimeMessage;

/**
 * J6: an uncaught exception is stored by ExceptionHandler; the next start mails it and clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private GreenMail smtp;

    @Before
    public void setUp() {
        // dynamicPort picks a free port, so the real port is known only after start.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        SystemProperty.setProperty("mailSmtpHost", "127.0.0.1");
        // Read after start for that reason.
        SystemProperty.setProperty("mailSmtpPort", smtp.getSmtp().getPort());
        SystemProperty.setProperty("mailTo", "crashes@localhost");
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    @Test
    public void crashIsStoredThenMailedAndClearedAtNextStart() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("lamp index out of range");
        });
        worker.start();
        // The join is bounded, so a thread that never ends does not hang the test.
        worker.join(10_000);
        TestTalk99Application app = (TestTalk99Application) RuntimeEnvironment.getApplication();
        assertTrue("the app asked to end its process", app.exited);
        // The 300 ms gives any early mail time to arrive, which is what gives the zero check below
        // its meaning.
        TestHost.idleFor(300);
        // nothing is mailed before the next start
        assertEquals(0, smtp.getReceivedMessages().length);

        TestTalk99Application.startAgain();
        assertTrue(smtp.waitForIncomingEmail(10_000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("crashes@localhost", mail.getAllRecipients()[0].toString());
        assertTrue(mail.getSubject(), mail.getSubject().startsWith("error from "));
        String body = GreenMailUtil.getBody(mail);
        assertTrue(body, body.contains("IllegalStateException: lamp index out of range"));
        // The trace includes the throwing lambda's frame in this class.
        assertTrue(body, body.contains("CrashReportTest"));
        // loadAndCleanCrash both reads and clears, so this call returns the state left after the
        // report.
        assertTrue("the report clears the stored crash", CrashLogger.loadAndCleanCrash().isEmpty());
    }

    @Test
    public void aStartWithoutStoredCrashMailsNothing() {
        TestTalk99Application.startAgain();
        // The 1.5 s is the window in which an unwanted mail would have arrived.
        TestHost.idleFor(1500);
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
