package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;

import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SKMCommand extends GatewayCommand {
    protected final Logger logger;
    private static final String separator = decodeString(toXorChars("`="));

    protected SKMCommand(final APIApplication mainApp) {
        super(mainApp);
        logger = Logger.getLogger(getClass().getName());
    }

    protected abstract String getSuccessMessage();

    protected abstract String getCompleteMessage();

    protected abstract String getFailurePrefix();

    /**
     * Process the result of a command issued via the Solution Kit Manager resource.
     *
     * @param result The command result to process.
     */
    protected void processSkmResult(@NotNull final SolutionKitManagerResource.Result result) {
        final Response.Status.Family responseFamily = Response.Status.Family.familyOf(result.status.getStatusCode());

        if (Response.Status.Family.SUCCESSFUL == responseFamily) {
            processSuccessfulResult(result);
        } else if (Response.Status.Family.INFORMATIONAL == responseFamily
                || Response.Status.Family.REDIRECTION == responseFamily) {
            processInformationalResult(result);
        } else {
            processFailedResult(result);
        }
    }

    /**
     * Process a result message that has been determined to be successful.
     *
     * @param result The command result to process.
     */
    protected void processSuccessfulResult(@NotNull final SolutionKitManagerResource.Result result) {
        final int statusCode = result.status.getStatusCode();

        if (result.responseStr != null &&
                (!result.responseStr.trim().isEmpty() && 200 != statusCode && 203 != statusCode && 204 != statusCode && 205 != statusCode)) {
            // Report the response body for other success codes
            processInformationalResult(result);
        } else {
            // No response body, or a plain success code
            out.println(getSuccessMessage());
        }
    }

    /**
     * Process a result message that has been determined to be informational.
     *
     * @param result The command result to process.
     */
    protected void processInformationalResult(@NotNull final SolutionKitManagerResource.Result result) {
        out.println(buildMessage(getCompleteMessage(), result.status.getReasonPhrase(), result.responseStr));
    }

    /**
     * Process a result message that has been determined to be a failure.
     *
     * @param result The command result to process.
     * @throws IllegalArgumentException Always
     */
    protected void processFailedResult(@NotNull final SolutionKitManagerResource.Result result)
            throws IllegalArgumentException {
        final String msg = buildMessage(getFailurePrefix(), result.status.getReasonPhrase(), result.responseStr);
        logger.warning(msg);

        throw new IllegalArgumentException(msg);
    }

    /**
     * Build an appropriate message from the specified parts.
     *
     * @param msgPrefix      The text to use as the message prefix.
     * @param reasonPhrase   The response status reason phrase.
     * @param entityResponse The text of the entity response.
     * @return A String containing the appropriate message.  May be multi-line.
     */
    @SuppressWarnings("WeakerAccess")
    protected final String buildMessage(@NotNull final String msgPrefix, final String reasonPhrase, @Nullable final String entityResponse) {
        StringBuilder builder = new StringBuilder(msgPrefix);
        builder.append(separator).append(reasonPhrase);
        if (entityResponse != null) {
            builder.append(System.lineSeparator()).append(entityResponse);
        }

        return builder.toString();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            int value = 'W';
            if (chars.length == 1) {
                value ^= chars[0];
            }
            chars[0] = (char) value;
        }
        return chars;
    }

    private static String decodeString(char[] arr) {
        int ind = 0;
        arr = arr.clone();
        for (int l = arr.length; ind < l; ind++) {
            int mul = 1;
            switch (ind % 5) {
                case 0:
                    mul = 'Z';
                    break;
                case 1:
                    mul = '\u001d';
                    break;
                case 3:
                    mul = '1';
                    break;
                case 2:
                    mul = '\u0013';
                    break;
                default:
                    mul = 'W';
            }
            arr[ind] = (char) (((int) arr[ind]) ^ mul);
        }
        return new String(arr).intern();
    }
}
