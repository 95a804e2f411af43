package com.alsator.template.valueObjects;

import com.alsator.template.commands.Command;

/**
 * A QR code field: its text is the scanned value, set through the scan command.
 */
public class ContainerQRCode extends ContainerFormInput {
    private Command _commandScan;

    public Command getCommandScan() {
        return _commandScan;
    }

    public void setCommandScan(Command command) {
        _commandScan = command;
    }
}
