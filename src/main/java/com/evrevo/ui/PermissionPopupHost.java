/*
 * Empty package-private interface that declares no methods or constants.
 */
package com.evrevo.ui;

interface PermissionPopupHost {
}
