package com.hivemq.commons.result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Description of the failure of a {@link Result} or a {@link VoidResult}.
 */
public interface Failure {

    /**
     * @return the message that describes the error
     */
    @NotNull String getMessage();

    /**
     * @return the throwable of the failure, if any
     */
    @Nullable Throwable getCause();
}
