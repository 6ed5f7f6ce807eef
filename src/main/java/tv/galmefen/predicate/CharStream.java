/*
 * Reads characters from a StringReader into a circular buffer that also records each character's
 * line and column. The current token, from tokenBegin to bufferPosition, can be read back as text,
 * and characters can be pushed back and replayed. When its region is used up, readChar refills the
 * buffer by wrapping to the start or by growing it by BUFFER_SIZE, keeping the characters from
 * tokenBegin on while a token is in progress.
 */
package tv.galmefen.predicate;

import java.io.IOException;
import java.io.StringReader;

public final class CharStream
{

    static final int BUFFER_SIZE = 2048;

    /**
     * These flags carry the previous character's line ending forward, so that CR LF counts as one
     * line break.
     */
    public boolean prevCharIsCR;
    public boolean prevCharIsLF;

    public StringReader reader;

    /**
     * Line number of each character held in the buffer.
     */
    public int[] bufferLines;

    /**
     * Column number of each character held in the buffer.
     */
    public int[] bufferColumns;

    /**
     * Line number of the current character.
     */
    public int line;

    /**
     * Column number of the current character.
     */
    public int column;

    public char[] buffer;
    /**
     * bufferSize is the array length; available is the exclusive end of the region readChar may
     * fill before it has to wrap or grow.
     */
    public int bufferSize;
    public int available;
    /**
     * A negative value means no token is in progress, which lets readChar wrap over the whole
     * array.
     */
    public int tokenBegin;

    /**
     * Index in the buffer
     */
    public int bufferPosition;

    /**
     * First unused position in the buffer.
     */
    public int maxNextCharInd;

    /**
     * Number of backed-up characters still to replay before any new input is read.
     */
    public int inBuf;

    public final String getImage()
    {
        // With bufferSize 10, tokenBegin 8 and bufferPosition 1 the token has wrapped, so the
        // image joins indices 8–9 and 0–1 into four characters; bufferPosition counts as included.
        if (bufferPosition >= tokenBegin)
            return new String(buffer, tokenBegin, bufferPosition - tokenBegin + 1);
        else
            return new String(buffer, tokenBegin, bufferSize - tokenBegin)
                + new String(buffer, 0, bufferPosition + 1);
    }

    public final void backup(int amount)
    {
        inBuf += amount;
        // Moving back past index 0 wraps around; for example, position 1 backed up by 3 in a
        // 2048-character buffer gives 2046.
        if ((bufferPosition -= amount) < 0)
            bufferPosition += bufferSize;
    }

    public final char readChar() throws IOException
    {
        // Replayed characters come straight from the buffer without touching line and column,
        // because those were recorded when the characters were first read.
        if (inBuf > 0)
        {
            --inBuf;

            if (++bufferPosition == bufferSize)
            {
                bufferPosition = 0;
            }

            return buffer[bufferPosition];
        }

        if (++bufferPosition >= maxNextCharInd)
        {
            StringReader re = reader;

            if (maxNextCharInd == available)
            {
                if (available == bufferSize)
                {
                    // At the array end: if more than BUFFER_SIZE characters come before the token,
                    // reading restarts at 0 and stops at tokenBegin; with no token it restarts at
                    // 0; otherwise the buffer grows.
                    if (tokenBegin > BUFFER_SIZE)
                    {
                        maxNextCharInd = bufferPosition = 0;
                        available = tokenBegin;
                    }
                    else if (tokenBegin < 0)
                    {
                        maxNextCharInd = bufferPosition = 0;
                    }
                    else
                    {
                        expandBuffer(false);
                    }
                }
                else if (available > tokenBegin)
                {
                    available = bufferSize;
                }
                else if ((tokenBegin - available) < BUFFER_SIZE)
                {
                    expandBuffer(true);
                }
                else
                {
                    available = tokenBegin;
                }
            }

            try
            {
                int i = re.read(buffer, maxNextCharInd, available - maxNextCharInd);
                // End of input closes the reader and is reported as an IOException, which the
                // catch below handles like any read error.
                if (i == -1)
                {
                    re.close();
                    throw new IOException();
                }
                else
                {
                    maxNextCharInd += i;
                }
            }
            catch (IOException e)
            {
                // Stepping back undoes the advance so a later call retries the same index;
                // backup(0) only wraps a negative position, and a missing token start is pinned
                // there.
                --bufferPosition;
                backup(0);
                if (tokenBegin == -1)
                {
                    tokenBegin = bufferPosition;
                }
                throw e;
            }
        }

        int pos = bufferPosition;
        char ret = buffer[pos];

        column++;

        // After an LF, or a lone CR, the current character starts a new line at column 1; for CR
        // LF the increment waits for the character after the LF, so in "a\r\nb" the b lands one
        // line down.
        if (prevCharIsLF)
        {
            prevCharIsLF = false;
            line += column = 1;
        }
        else if (prevCharIsCR)
        {
            prevCharIsCR = false;
            if (ret == '\n')
            {
                prevCharIsLF = true;
            }
            else
            {
                line += (column = 1);
            }
        }

        switch (ret)
        {
            case '\r':
            {
                prevCharIsCR = true;
                break;
            }

            case '\n':
            {
                prevCharIsLF = true;
                break;
            }

            case '\t':
            {
                // Any int modulo 1 is 0, so a tab ends up moving the column forward by exactly
                // one, like any other character.
                column--;
                column += (1 - (column % 1));
                break;
            }
        }

        bufferLines[pos] = line;
        bufferColumns[pos] = column;

        return ret;
    }

    public final void expandBuffer(boolean wrapAround)
    {
        int newBufferSize = bufferSize + BUFFER_SIZE;
        char[] newBuffer = new char[newBufferSize];
        int[] newBufferLine = new int[newBufferSize];
        int[] newBufferColumns = new int[newBufferSize];

        try
        {
            if (wrapAround)
            {
                // The wrapped token is unrolled, tail first and then head; with bufferSize 2048,
                // tokenBegin 2000 and bufferPosition 30, 48 plus 30 characters are kept and
                // bufferPosition becomes 78.
                System.arraycopy(buffer, tokenBegin, newBuffer, 0,
                    bufferSize - tokenBegin);
                System.arraycopy(buffer, 0, newBuffer,
                    bufferSize - tokenBegin, bufferPosition);
                buffer = newBuffer;

                System.arraycopy(bufferLines, tokenBegin, newBufferLine, 0,
                    bufferSize - tokenBegin);
                System.arraycopy(bufferLines, 0, newBufferLine,
                    bufferSize - tokenBegin, bufferPosition);
                bufferLines = newBufferLine;

                System.arraycopy(bufferColumns, tokenBegin, newBufferColumns, 0,
                    bufferSize - tokenBegin);
                System.arraycopy(bufferColumns, 0, newBufferColumns,
                    bufferSize - tokenBegin, bufferPosition);
                bufferColumns = newBufferColumns;

                bufferPosition = (maxNextCharInd =
                    bufferPosition + (bufferSize - tokenBegin));
            }
            else
            {
                System.arraycopy(buffer, tokenBegin, newBuffer, 0,
                    bufferSize - tokenBegin);
                buffer = newBuffer;

                System.arraycopy(bufferLines, tokenBegin, newBufferLine, 0,
                    bufferSize - tokenBegin);
                bufferLines = newBufferLine;

                System.arraycopy(bufferColumns, tokenBegin, newBufferColumns, 0,
                    bufferSize - tokenBegin);
                bufferColumns = newBufferColumns;

                // Without wraparound, indices shift down by tokenBegin; for example, tokenBegin
                // 100 and bufferPosition 2048 give 1948.
                maxNextCharInd = (bufferPosition -= tokenBegin);
            }
        }
        catch (Throwable t)
        {
            // Any failure during the copy surfaces as an Error that carries only the original
            // message.
            throw new Error(t.getMessage());
        }

        available = (bufferSize += BUFFER_SIZE);
        tokenBegin = 0;
    }
}
