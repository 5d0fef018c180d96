package com.ixravan.command.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixravan.command.ConsoleTestBase;
import com.ixravan.command.R;
import com.ixravan.command.ui.activity.MainActivity;

import org.junit.Test;

public class LoginJobTest extends ConsoleTestBase {

    @Test
    public void loginOpensMainScreenWithSeats() {
        MainActivity main = loginAsAdmin();
        assertNotNull(main);
        host.run(2000);
        host.shoot("main");
        assertEquals(2, main.getLvTelSeats().getCount());
    }
}
