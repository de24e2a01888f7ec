/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.evrevo.backup;

class Placeholder {}
