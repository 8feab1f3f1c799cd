/*
 * An empty final class with no fields, methods or declared constructors.
 */
package com.sdk.common.logics.sdk;

public final class SdkPlaceholder {
}
