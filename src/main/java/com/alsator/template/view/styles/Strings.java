package com.alsator.template.view.styles;

public final class Strings
{
    /**
     * Concatenates non null and non empty strings, separating them with a separator.
     * @param separator The separator to use.
     * @param strings The strings to join together.
     * @return A string joined with the given separator.
     */
    public static String join(final String separator, final String... strings)
    {
        StringBuffer stringBuffer = null;

        for (int i = 0; i < strings.length; i++)
        {
            final String string = strings[i];

            // Null and empty entries are skipped entirely, so they never produce doubled
            // separators: "a", null, "", "b" joined with ", " gives "a, b".
            if (string != null && string.length() != 0)
            {
                if (stringBuffer == null)
                {
                    stringBuffer = new StringBuffer();
                }

                if (stringBuffer.length() > 0)
                {
                    stringBuffer.append(separator);
                }

                stringBuffer.append(string);
            }
        }

        // Returns null, not an empty string, when no entry had content, including when no strings
        // are passed.
        return stringBuffer != null ? stringBuffer.toString() : null;
    }
}
