/*
 * A single-method function type that turns an ArgType into a ReturnType.
 */
package com.ca.gateway.rest.commandline.command;

interface Converter<ReturnType, ArgType> {
    ReturnType call(final ArgType inObj);
}
