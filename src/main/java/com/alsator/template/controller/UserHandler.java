/*
 * Manages the login of the single stored user and its project. The constructor loads the saved
 * rows of the "Users" and "Projects" tables into the model. If either identifier is missing, it
 * clears that state and shows a login dialog whose button queues a RequestLogin. A completed
 * RequestLogin either adopts and saves the returned identifiers or, for a user already
 * authenticated, compares them and deletes the saved rows on a mismatch. Each of these paths ends
 * in loadUser, which reopens the dialog while the user is not authenticated. On resume, the stored
 * credentials of an authenticated user are checked again with a new login request.
 */
package com.alsator.template.controller;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.template.R;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ObservableCollection;
import com.alsator.template.valueObjects.RequestLogin;
import com.alsator.template.view.styles.Styles;

import java.util.ArrayList;

public class UserHandler
    extends BaseHandler
{
    /**
     * The dialog currently shown, or null. When it is non-null, the next dialog shows the "again"
     * message, and onDismiss compares against it to ignore dialogs that were replaced.
     */
    private AlertDialog _alertViewLogin;

    public UserHandler(DataSource dataSource, Model model, Database database, Context context)
    {
        super(dataSource, model, database, context);

        // Loading runs in the constructor, so the user state and any login dialog exist before
        // initialize registers the listener.
        loadUser();
    }

    @Override
    public void initialize()
    {
        super.initialize();

        _model.getRequestCompleted().addListener(this);
    }

    @Override
    public void dispose()
    {
        _model.getRequestCompleted().removeListener(this);

        super.dispose();
    }

    /**
     * Uses only the first row of each table, and the user counts as authenticated only when both
     * identifiers are non-null. For example, a Users row with identifier "u1" and an empty
     * Projects table gives authenticated false, clears everything and shows the dialog.
     */
    private void loadUser()
    {
        ArrayList<ContentValues> rowsUser = _database.selectRows("Users");
        ContentValues rowUser = rowsUser != null && rowsUser.size() > 0 ? rowsUser.get(0) : null;

        if ( rowUser == null || rowUser.getAsString("identifier") == null )
        {
            _model.getUser().setIdentifier(null);
            _model.getUser().setMail(null);
            _model.getUser().setPassword(null);
        }
        else
        {
            _model.getUser().setIdentifier(rowUser.getAsString("identifier"));
            _model.getUser().setMail(rowUser.getAsString("mail"));
            _model.getUser().setPassword(rowUser.getAsString("password"));
        }
        ArrayList<ContentValues> rowsProject = _database.selectRows("Projects");
        ContentValues rowProject = rowsProject != null && rowsProject.size() > 0 ? rowsProject.get(0) : null;

        if ( rowProject == null || rowProject.getAsString("identifier") == null )
            _model.getProject().setIdentifier(null);
        else
            _model.getProject().setIdentifier(rowProject.getAsString("identifier"));

        _model.getUser().setAuthenticated(_model.getUser().getIdentifier() != null && _model.getProject().getIdentifier() != null);

        if ( !_model.getUser().isAuthenticated() )
        {
            _model.getUser().setIdentifier(null);
            _model.getUser().setMail(null);
            _model.getUser().setPassword(null);

            _model.getProject().setIdentifier(null);
            // Resetting the timestamp to 0 makes the next package check compare the server
            // timestamp against 0.
            _model.getProject().setTimestamp(0);

            LinearLayout linearLayout = new LinearLayout(_context);

            linearLayout.setOrientation(LinearLayout.VERTICAL);

            final EditText textFieldMail = new EditText(_context);
            linearLayout.addView(textFieldMail, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textFieldMail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            textFieldMail.setHint(R.string.user_mail);
            textFieldMail.setTypeface(Styles.fontDefault);
            textFieldMail.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault);

            final EditText textFieldPassword = new EditText(_context);
            linearLayout.addView(textFieldPassword, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textFieldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            textFieldPassword.setHint(R.string.user_password);
            textFieldPassword.setTypeface(Styles.fontDefault);
            textFieldPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault);

            AlertDialog.Builder builder = new AlertDialog.Builder(_context);

            // The first dialog asks to log in; if a previous dialog is still referenced, for
            // instance after a failed login, the "again" text is shown.
            builder.setMessage(_alertViewLogin == null ? R.string.user_set_login : R.string.user_set_login_again);
            builder.setView(linearLayout);

            builder.setPositiveButton(R.string.user_login,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // While a login request is pending, further taps do not queue another
                            // one; the flag is cleared when a RequestLogin completes.
                            if ( _model.getUser().isAuthenticating() )
                                return;

                            _model.getUser().setAuthenticating(true);

                            String mail = textFieldMail.getText().toString();
                            String password = textFieldPassword.getText().toString();

                            RequestLogin request = new RequestLogin();

                            request.setMail(mail);
                            request.setPassword(password);

                            _model.getRequests().add(request);
                        }
                    }
            );

            builder.setOnDismissListener(
                    new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            // Dismissing the current dialog without a pending login, for example
                            // with the back key, calls loadUser and shows it again. A tap on the
                            // login button dismisses it with authenticating set, so the reload
                            // waits for the request to complete.
                            if ( _alertViewLogin == dialog && !_model.getUser().isAuthenticating() )
                                loadUser();
                        }
                    }
            );

            if ( _alertViewLogin != null )
            {
                AlertDialog alertViewLoginOld = _alertViewLogin;

                // The field is cleared before dismissing, so the old dialog's onDismiss sees a
                // mismatch and does not re-enter loadUser.
                _alertViewLogin = null;

                alertViewLoginOld.dismiss();
            }

            // Message and buttons are styled after show because the dialog creates those views
            // only then. No negative button is set, so that lookup is skipped by the null check.
            _alertViewLogin = builder.show();

            ArrayList<TextView> views = new ArrayList<TextView>();
            views.add((TextView)_alertViewLogin.findViewById(android.R.id.message));
            views.add(_alertViewLogin.getButton(DialogInterface.BUTTON_POSITIVE));
            views.add(_alertViewLogin.getButton(DialogInterface.BUTTON_NEGATIVE));

            for ( TextView view : views )
            {
                if ( view == null )
                    continue;

                view.setTypeface(Styles.fontDefault);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault);
            }
        }
        else
            _alertViewLogin = null;
    }

    /**
     * Each table is emptied before saving, so it holds one row, which is the first row loadUser
     * reads back. The password is stored as entered.
     */
    private void saveUser()
    {
        _database.deleteRows("Users");

        ContentValues valuesUser = new ContentValues();
        valuesUser.put("identifier", _model.getUser().getIdentifier());
        valuesUser.put("mail", _model.getUser().getMail());
        valuesUser.put("password", _model.getUser().getPassword());

        _database.saveRow("Users", valuesUser);

        _database.deleteRows("Projects");

        ContentValues valuesProject = new ContentValues();
        valuesProject.put("identifier", _model.getProject().getIdentifier());

        _database.saveRow("Projects", valuesProject);
    }

    /**
     * Sends the stored mail and password again only for an authenticated user and only when no
     * RequestLogin is already queued.
     */
    private void validateLogin()
    {
        if ( !_model.getUser().isAuthenticated() )
            return;

        for ( Object request : _model.getRequests() )
            if ( request instanceof RequestLogin )
                return;

        RequestLogin request = new RequestLogin();

        request.setMail(_model.getUser().getMail());
        request.setPassword(_model.getUser().getPassword());

        _model.getRequests().add(request);
    }

    @Override
    public void applicationDidResume()
    {
        super.applicationDidResume();

        validateLogin();
    }

    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object obj)
    {
        super.observableCollectionDidAddObject(collection, obj);

        if ( collection != _model.getRequestCompleted() )
            return;

        if ( obj instanceof RequestLogin )
        {
            // Removing the request from the completed collection lets it be handled only once.
            collection.remove(obj);

            _model.getUser().setAuthenticating(false);
            
            RequestLogin request = (RequestLogin)obj;

            // compatible stays true when the response is not a ResponseLogin, so the saved rows
            // are kept. For a failed first login, loadUser then opens a new dialog with the
            // "again" message, because the earlier dialog is still referenced.
            boolean compatible = true;

            if ( request.getResponse() instanceof RequestLogin.ResponseLogin )
            {
                RequestLogin.ResponseLogin response = (RequestLogin.ResponseLogin)request.getResponse();

                if ( _model.getUser().isAuthenticated() )
                {
                    // Identifiers from the server that differ from the stored ones make the saved
                    // rows be deleted, and loadUser then clears the model and asks for a login.
                    if ( !_model.getUser().getIdentifier().equals(response.getIdentifierUser()) ||
                         !_model.getProject().getIdentifier().equals(response.getIdentifierProject()) )
                        compatible = false;
                }
                else
                {
                    // A first login adopts the returned identifiers with the mail and password the
                    // user typed and saves them, so loadUser finds the user authenticated.
                    _model.getUser().setIdentifier(response.getIdentifierUser());
                    _model.getUser().setMail(request.getMail());
                    _model.getUser().setPassword(request.getPassword());

                    _model.getProject().setIdentifier(response.getIdentifierProject());

                    saveUser();
                }
            }

            if ( !compatible )
            {
                _database.deleteRows("Users");
                _database.deleteRows("Projects");
            }

            loadUser();
        }
    }
}
