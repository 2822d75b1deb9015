package com.norvino.keyboardlib;

/**
 * Wrapper class for the resources.
 */
public final class R
{
    /**
     * Wrapper class for the string resources.
     */
    public static final class string
    {
        /**
         * The resource identifier.
         */
        public static final int app_name = 0x7f0f0028;

        private string()
        {
            // prevents instantiation
        }
    }

    private R()
    {
        // prevents instantiation
    }
}
