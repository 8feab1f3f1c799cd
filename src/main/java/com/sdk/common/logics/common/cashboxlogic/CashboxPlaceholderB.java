/*
 * Empty final class with no fields or methods, so it carries no state or behavior.
 */
package com.sdk.common.logics.common.cashboxlogic;

public final class CashboxPlaceholderB {
}
