/*
 * Sends the model's queued requests to the server over HTTP, one at a time, in queue order.
 * initialize listens for additions to the requests collection and sends whatever is already
 * queued. Every addition calls sendNext, which does nothing while _requestCurrent is set. The
 * blocking exchange runs on a single worker thread, and its result is posted back to the main
 * looper. There, complete clears _requestCurrent, moves the request from the pending to the
 * completed collection and sends the next one. Only the worker touches the network and files,
 * while the model's collections and _requestCurrent change only on the main thread.
 */
package com.alsator.template.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alsator.template.R;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ObservableCollection;
import com.alsator.template.valueObjects.RequestBase;
import com.alsator.template.valueObjects.RequestBaseFile;

import ftcore.FTMessageConverter;
import ftcore.FTResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's interface to the server. It sends the model's requests one at a time, in their order,
 * off the main thread, and hands each answered request back in the model's completed requests.
 *
 * A request is posted to the server address plus the request's class name: a line of the
 * request's JSON, then the file to upload, if any (its name in the FileName parameter). The
 * answer is a line of the response's JSON (StatusCode 0 is success), then the file to download,
 * if any.
 */
public class InterfaceHandler extends BaseHandler {
    /**
     * One worker thread; shutdownNow in dispose interrupts a running exchange and drops any queued
     * task.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor();
    /**
     * Completions are posted to the main looper, so every change to the model's collections
     * happens on the main thread.
     */
    private final Handler _handlerMain = new Handler(Looper.getMainLooper());
    private final FTMessageConverter _converter = new FTMessageConverter();
    /**
     * Non-null exactly while a request is out; this is what keeps the sends to one at a time.
     */
    private RequestBase _requestCurrent;

    public InterfaceHandler(DataSource dataSource, Model model, Database database, Context context)
    {
        super(dataSource, model, database, context);
    }

    @Override
    public void initialize()
    {
        super.initialize();

        _model.getRequests().addListener(this);
        // Sends anything queued before this handler began listening.
        sendNext();
    }

    @Override
    public void dispose()
    {
        _model.getRequests().removeListener(this);
        // A response already posted to the main thread can still arrive after this, which complete
        // guards against.
        _executor.shutdownNow();

        super.dispose();
    }

    /**
     * Sends the first queued request unless one is on its way.
     */
    private void sendNext()
    {
        if (_requestCurrent != null || _model.getRequests().isEmpty())
            return;

        // The request stays at the head of the queue while it is out and is removed only in
        // complete.
        final RequestBase request = (RequestBase) _model.getRequests().get(0);
        _requestCurrent = request;

        // The user and project identifiers are filled only when the request has none; the device
        // type, device id and build are overwritten on every send.
        if (request.getIdentifierUser() == null)
            request.setIdentifierUser(_model.getUser().getIdentifier());
        if (request.getIdentifierProject() == null)
            request.setIdentifierProject(_model.getProject().getIdentifier());
        request.setDeviceType(RequestBase.DeviceTypeAndroid);
        request.setDeviceIdentifier(Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            // If the version cannot be read, the build stays unset and the request is still sent.
            request.setApplicationBuild(_context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName);
        } catch (Exception ex) {
        }

        // The simple class name is appended with nothing in between, so for RequestLogin the
        // address ends in RequestLogin.
        final String address = _context.getString(R.string.server_address) + request.getClass().getSimpleName();
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                final FTResponse response = send(request, address);
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        complete(request, response);
                    }
                });
            }
        });
    }

    private void complete(RequestBase request, FTResponse response)
    {
        // The handler may be disposed while the request was out.
        if (_model == null)
            return;

        // Cleared before sendNext, which would otherwise return at once.
        _requestCurrent = null;
        request.setResponse(response);
        _model.getRequests().remove(request);
        _model.getRequestCompleted().add(request);

        sendNext();
    }

    private FTResponse send(RequestBase request, String address)
    {
        // Only a RequestBaseFile carries files, and either path may still be null.
        File upload = request instanceof RequestBaseFile ? ((RequestBaseFile) request).getUploadPath() : null;
        File download = request instanceof RequestBaseFile ? ((RequestBaseFile) request).getDownloadPath() : null;

        try {
            if (upload != null)
                address += "?FileName=" + URLEncoder.encode(upload.getName(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // A connect time over 5 s or a read time over 30 s throws, which the catch below turns
            // into the not-reachable status.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            OutputStream output = connection.getOutputStream();
            // The newline ends the JSON so the server can tell it apart from the upload bytes that
            // follow.
            output.write((_converter.convertMessageToString(request) + "\n").getBytes(StandardCharsets.UTF_8));
            if (upload != null) {
                InputStream file = new FileInputStream(upload);
                copy(file, output);
                file.close();
            }
            output.close();

            InputStream input = connection.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // Reads one byte at a time and stops at the first newline or at end of stream, so the
            // bytes after the line stay in the stream for the download.
            for (int b = input.read(); b != -1 && b != '\n'; b = input.read())
                line.write(b);
            String json = line.toString("UTF-8");

            // Parsed first as a plain FTResponse to read the status. Only a status of exactly 0 is
            // parsed again into the request's own type and downloads the file; otherwise the plain
            // response is returned.
            FTResponse response = _converter.convertStringToMessage(json, new FTResponse());
            if (response.getStatusCode() != null && response.getStatusCode() == 0) {
                response = _converter.convertStringToMessage(json, createResponse(request));
                if (download != null) {
                    // Missing parent folders are created before the file is written.
                    download.getParentFile().mkdirs();
                    OutputStream file = new FileOutputStream(download);
                    copy(input, file);
                    file.close();
                }
            }
            input.close();
            return response;
        } catch (Exception ex) {
            FTResponse response = new FTResponse();
            response.setStatusCode(RequestBase.StatusCodeNotReachableOrError);
            return response;
        }
    }

    /**
     * The request's own Response inner class (such as RequestLogin.ResponseLogin), or a plain
     * FTResponse for a request without one.
     */
    private FTResponse createResponse(RequestBase request) throws Exception
    {
        // The inner class is built through a constructor that takes the enclosing request; the
        // first declared class that matches both the type and the name is used.
        for (Class<?> type : request.getClass().getDeclaredClasses())
            if (FTResponse.class.isAssignableFrom(type) && type.getSimpleName().startsWith("Response"))
                return (FTResponse) type.getDeclaredConstructor(request.getClass()).newInstance(request);

        return new FTResponse();
    }

    private static void copy(InputStream input, OutputStream output) throws Exception
    {
        // Copies until end of stream and closes neither stream; the callers do that.
        byte[] buffer = new byte[8192];
        for (int n = input.read(buffer); n != -1; n = input.read(buffer))
            output.write(buffer, 0, n);
    }

    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object obj)
    {
        super.observableCollectionDidAddObject(collection, obj);

        // Only additions to the pending requests trigger a send; additions to any other collection
        // only reach the base handler.
        if (collection == _model.getRequests())
            sendNext();
    }
}
