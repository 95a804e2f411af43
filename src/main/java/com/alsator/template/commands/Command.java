package com.alsator.template.commands;

/**
 * Delegates both the executability check and the execution to its data source. Without a source,
 * it can never execute.
 */
public class Command {
    // Properties
    private DataSource _dataSource;
    /**
     * Only one listener is kept, and setting a new one replaces the old.
     */
    private Listener _listener;
    private Object _context;


    // Constructor
    // -----------
    public Command(DataSource dataSource, Object context) {
        _dataSource = dataSource;
        _context = context;
    }

    /**
     * Dispose command.
     */
    public void dispose() {
        _listener = null;
        _dataSource = null;
        _context = null;
    }


    // Can execute
    // -----------

    /**
     * Trigger can execute listeners change.
     */
    public void triggerCanExecuteChanged() {
        if (_listener != null)
            _listener.commandCanExecuteChanged(this);
    }


    // Execute
    // -------

    /**
     * Check if the command is executable.
     */
    public boolean canExecute() {
        // Uses the same data source call as execute with checkOnly set to true, so the source must
        // not act in that mode.
        return execute(null, true);
    }

    /**
     * Check if the command is executable.
     */
    public boolean canExecute(Object parameter) {
        return execute(parameter, true);
    }

    /**
     * Execute command.
     */
    public void execute() {
        execute(null, false);
    }

    /**
     * Execute command.
     */
    public void execute(Object parameter) {
        execute(parameter, false);
    }

    /**
     * Execute command.
     */
    public boolean execute(Object parameter, boolean checkOnly) {
        if (_dataSource != null)
            return _dataSource.commandExecute(this, parameter, checkOnly);

        // After dispose, or with a null source, canExecute is false and execute does nothing.
        return false;
    }


    // Properties
    // ----------

    /**
     * Set command listener.
     */
    public void setListener(Listener listener) {
        _listener = listener;
    }

    /**
     * Returns the current command listener.
     */
    public Listener getListener() {
        return _listener;
    }

    /**
     * Returns the execution context when the command was created.
     */
    public Object getContext() {
        return _context;
    }


    // Interfaces
    // ----------
    public interface DataSource {
        public boolean commandExecute(Command command, Object parameter, boolean checkOnly);
    }

    public interface Listener {
        public void commandCanExecuteChanged(Command command);
    }
}
