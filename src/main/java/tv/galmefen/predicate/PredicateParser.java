/*
 * Parses predicate text into nodes on a shared stack, reading tokens on demand from a token
 * manager built over the reader. Parsing starts in compoundPredicate, which calls predicate,
 * comparisonPredicate, expression, operator, primary and the value rules. Before every choice, a
 * scan method tries one alternative on the cached token chain without consuming anything, limited
 * by a token budget in jj_la. A LookaheadSuccess thrown when that budget runs out on matching
 * tokens counts as a match. jj_save records where each lookahead started in a slot of jj_2_rtns,
 * and jj_consume_token replays the still-live records to list the expected tokens when a consume
 * fails. Grammar methods open, close, clear or pop nodes on jjtree in step with their calls, so a
 * failure must undo exactly the scope its own method opened.
 */
package tv.galmefen.predicate;

import java.io.StringReader;
import java.util.ArrayList;
import text.StringBuilders;
import app.ui.click.NodeScope;

/**
 * Recursive-descent parser for predicate text. Every choice is made by a two-token lookahead scan
 * (jj_la = 2; a subscript's form looks up to four tokens ahead) before anything is consumed, and
 * parsed parts are pushed as nodes on jjtree.
 */
public final class PredicateParser implements PredicateParserConstants {
    /**
     * Node names by id. The ids passed to node constructors in this class match these positions: 1
     * CompoundPredicate, 3 NotPredicate, 4 ComparisonPredicate, 5 Op, 6 Identifier, 7 StringValue,
     * 8 Array, 9 BoolValue, 10 IntValue; no node here is built with id 0 or 2.
     */
    public static final String[] jjtNodeName = {"ROOT", "CompoundPredicate", "void", "NotPredicate", "ComparisonPredicate", "Op",
            "Identifier", "StringValue", "Array", "BoolValue", "IntValue"};
    /**
     * The token the current scan has reached. Together with jj_lastpos, the furthest token any
     * scan in this lookahead has reached, it decides when budget is spent: only stepping past
     * jj_lastpos costs a unit, so rewinding to retry another alternative over tokens already seen
     * is free.
     */
    public Token jj_scanpos;
    public Token jj_lastpos;
    /**
     * Remaining lookahead budget in tokens, set to 2, 3 or 4 before each scan and counted down by
     * jj_scan_token; reaching 0 on a matching frontier token throws LS.
     */
    public int jj_la;
    /**
     * Scratch array holding one expected-token sequence while the error message is assembled; it
     * is replaced each time it is filled.
     */
    public int[] jj_expentry;
    /**
     * Length of the sequence being built in jj_lasttokens while saved lookaheads are replayed for
     * an error message.
     */
    public int jj_endpos;
    /**
     * Node stack shared by every grammar method: a method opens a scope, lets nested calls push
     * their nodes, then closes it on success or clears or pops it on failure.
     */
    public final NodeScope jjtree;
    /**
     * One chain of lookahead records per lookahead point, 90 in all; the index is the first
     * argument of jj_save and the case label in the replay switch of jj_consume_token.
     */
    public final NodeScope[] jj_2_rtns;
    /**
     * True only while jj_consume_token replays saved lookaheads; it makes jj_scan_token report
     * each scanned position and kind to jj_add_error_token.
     */
    public boolean jj_rescan;
    /**
     * Successful consumes since the last sweep of stale lookahead records; the sweep runs once it
     * passes 100.
     */
    public int jj_gc;
    /**
     * One preallocated instance thrown to unwind a scan whose budget was spent on matching tokens;
     * every lookahead site catches it and treats the alternative as found.
     */
    public final NSPredicateParser$LookaheadSuccess LS;
    /**
     * Expected token sequences gathered for the ParseException built by jj_consume_token; cleared
     * at the start of each failure report.
     */
    public final ArrayList<int[]> jj_expentries;
    /**
     * Kind requested by the consume that failed; reset to -1 once copied into the single-token
     * expectations.
     */
    public int jj_kind;
    /**
     * Kinds recorded at successive positions during replay; its length of 100 is why
     * jj_add_error_token drops positions of 100 or more.
     */
    public final int[] jj_lasttokens;
    /**
     * Source of new tokens; consuming and scanning call it only when the cached chain after the
     * current token ends.
     */
    public final PredicateTokenManager token_source;
    /**
     * Last consumed token. Lookahead starts here and walks its next links, and tokens read ahead
     * by a scan stay linked on this chain so the later consume reuses them instead of reading
     * again.
     */
    public Token token;
    /**
     * Generation counter raised by each successful consume; a lookahead record is live for replay
     * and busy for jj_save only while its expiry is above this value.
     */
    public int jj_gen;

    /**
     * Wires the reader into a character stream with a 4096-character buffer and matching line and
     * column arrays, line numbering from 1 and column from 0, and hands it to the token manager.
     * token starts as an empty Token, so the first consume or scan pulls the first real token into
     * its next link.
     */
    public PredicateParser(StringReader reader) {
        // NodeScope is used in two ways: here as the tree stack, whose value and next get fresh
        // lists, and in jj_2_rtns as lookahead records whose value holds a start Token and whose
        // next links the chain.
        NodeScope state = new NodeScope();
        state.value = new ArrayList<>();
        state.next = new ArrayList<>();
        state.expiry = 0;
        state.arg = 0;
        jjtree = state;
        jj_2_rtns = new NodeScope[90];
        jj_rescan = false;
        jj_gc = 0;
        LS = new NSPredicateParser$LookaheadSuccess(0);
        jj_expentries = new ArrayList<>();
        jj_kind = -1;
        jj_lasttokens = new int[100];
        PredicateCharStream stream = new PredicateCharStream();
        stream.bufpos = -1;
        stream.prevCharIsCR = false;
        stream.prevCharIsLF = false;
        stream.maxNextCharInd = 0;
        stream.inBuf = 0;
        stream.inputStream = reader;
        stream.line = 1;
        stream.column = 0;
        stream.bufsize = 4096;
        stream.available = 4096;
        stream.buffer = new char[4096];
        stream.bufline = new int[4096];
        stream.bufcolumn = new int[4096];
        token_source = new PredicateTokenManager(stream);
        token = new Token();
        jj_gen = 0;
        // Each slot starts with one record whose expiry of 0 is not above jj_gen, so replay skips
        // it and jj_save reuses it at once instead of appending.
        for (int i = 0; i < jj_2_rtns.length; i++) {
            jj_2_rtns[i] = new NodeScope();
        }
    }

    // Lookahead scanners return true when the scanned input does NOT match.

    public final boolean scanFunctionCall() {
        // Matches one function-name kind from 55 through 73 followed by kind 12. Before each
        // further alternative jj_scanpos is rewound to xsp, so all nineteen name kinds are tested
        // against the same token; only when every one fails does the scan report no match.
        Token xsp = jj_scanpos;
        if (jj_scan_token(55)) {
            jj_scanpos = xsp;
            if (jj_scan_token(56)) {
                jj_scanpos = xsp;
                if (jj_scan_token(57)) {
                    jj_scanpos = xsp;
                    if (jj_scan_token(58)) {
                        jj_scanpos = xsp;
                        if (jj_scan_token(59)) {
                            jj_scanpos = xsp;
                            if (jj_scan_token(60)) {
                                jj_scanpos = xsp;
                                if (jj_scan_token(61)) {
                                    jj_scanpos = xsp;
                                    if (jj_scan_token(62)) {
                                        jj_scanpos = xsp;
                                        if (jj_scan_token(63)) {
                                            jj_scanpos = xsp;
                                            if (jj_scan_token(64)) {
                                                jj_scanpos = xsp;
                                                if (jj_scan_token(65)) {
                                                    jj_scanpos = xsp;
                                                    if (jj_scan_token(66)) {
                                                        jj_scanpos = xsp;
                                                        if (jj_scan_token(67)) {
                                                            jj_scanpos = xsp;
                                                            if (jj_scan_token(68)) {
                                                                jj_scanpos = xsp;
                                                                if (jj_scan_token(69)) {
                                                                    jj_scanpos = xsp;
                                                                    if (jj_scan_token(70)) {
                                                                        jj_scanpos = xsp;
                                                                        if (jj_scan_token(71)) {
                                                                            jj_scanpos = xsp;
                                                                            if (jj_scan_token(72)) {
                                                                                jj_scanpos = xsp;
                                                                                if (jj_scan_token(73)) return true;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a name kind matched. In a fresh budget-2 scan this is the second new
        // token, so a match here throws LS and the caller counts the function call as found.
        if (jj_scan_token(12)) return true;
        return false;
    }

    /**
     * Tries the five subscript forms in the order primary later tests them. Any one succeeding is
     * enough for primary to enter its subscript branch, where the exact form is chosen again with
     * larger budgets.
     */
    public final boolean scanSubscript() {
        Token xsp = jj_scanpos;
        if (scanNumberSubscript()) {
            jj_scanpos = xsp;
            if (scanExpressionSubscript()) {
                jj_scanpos = xsp;
                if (scanFirstKeywordSubscript()) {
                    jj_scanpos = xsp;
                    if (scanSecondKeywordSubscript()) {
                        jj_scanpos = xsp;
                        if (scanThirdKeywordSubscript()) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A literal is either a value or an array, tried in that order from the same start token.
     */
    public final boolean scanLiteral() {
        Token xsp = jj_scanpos;
        if (scanValue()) {
            jj_scanpos = xsp;
            if (scanArray()) return true;
        }
        return false;
    }

    /**
     * Kind 24 followed by an expression, matching the primary branch that consumes 24 and then
     * calls expression.
     */
    public final boolean scanPrefixExpression() {
        if (jj_scan_token(24)) return true;
        if (scanExpression()) return true;
        return false;
    }

    /**
     * Kind 21 followed by an identifier, matching the last branch of primary.
     */
    public final boolean scanPrefixedIdentifier() {
        if (jj_scan_token(21)) return true;
        if (scanIdentifier()) return true;
        return false;
    }

    /**
     * Kind 12 followed by a predicate. The || short-circuits, so the predicate is scanned only
     * after kind 12 matched, the same order the sequential checks elsewhere give.
     */
    public final boolean scanParenthesizedPredicate() {
        return jj_scan_token(12) || scanPredicate();
    }

    /**
     * Kind 18 followed by an expression; the form of each further function argument.
     */
    public final boolean scanArgumentTail() {
        if (jj_scan_token(18)) return true;
        if (scanExpression()) return true;
        return false;
    }

    /**
     * Kind 52 followed by a predicate; the prefix form that predicate wraps in a NotPredicate
     * node.
     */
    public final boolean scanNotPredicate() {
        return jj_scan_token(52) || scanPredicate();
    }

    /**
     * Identifier, kind 14, kind 5, kind 15: four tokens. primary runs it with a budget of 4 so the
     * check reaches the fourth token, which separates it from the expression form that shares the
     * first two.
     */
    public final boolean scanNumberSubscript() {
        return scanIdentifier() || jj_scan_token(14) || jj_scan_token(5) || jj_scan_token(15);
    }

    /**
     * Identifier, kind 14, then an expression. Because it shares its first two tokens with the
     * number form, primary tests the number form first and only falls back here when the fourth
     * token is not kind 15.
     */
    public final boolean scanExpressionSubscript() {
        return scanIdentifier() || jj_scan_token(14) || scanExpression();
    }

    /**
     * Array identifier, kind 14, kind 39; run with a budget of 3, so the third token decides
     * between this and the next keyword form.
     */
    public final boolean scanFirstKeywordSubscript() {
        if (scanArrayIdentifier()) return true;
        if (jj_scan_token(14)) return true;
        if (jj_scan_token(39)) return true;
        return false;
    }

    /**
     * Array identifier, kind 14, kind 40; differs from the previous form only in its third token.
     */
    public final boolean scanSecondKeywordSubscript() {
        if (scanArrayIdentifier()) return true;
        if (jj_scan_token(14)) return true;
        if (jj_scan_token(40)) return true;
        return false;
    }

    /**
     * Checks only the array identifier and kind 14, fitting the budget of 2 used for this last
     * subscript form; primary then consumes kind 41 without checking it first.
     */
    public final boolean scanThirdKeywordSubscript() {
        if (scanArrayIdentifier()) return true;
        if (jj_scan_token(14)) return true;
        return false;
    }

    /**
     * Same alternatives and order as the value branches in primary: string, kind 5, prefixed
     * value, kind 19 with identifier, boolean, kind 48, kind 51. primary commits to the first
     * branch whose scan succeeds, so the two orders must stay the same.
     */
    public final boolean scanValue() {
        Token xsp = jj_scanpos;
        if (scanString()) {
            jj_scanpos = xsp;
            if (jj_scan_token(5)) {
                jj_scanpos = xsp;
                if (scanPrefixedValue()) {
                    jj_scanpos = xsp;
                    // Both tokens must match; the identifier is scanned only after kind 19
                    // matched.
                    if (jj_scan_token(19) || scanIdentifier()) {
                        jj_scanpos = xsp;
                        if (scanBoolean()) {
                            jj_scanpos = xsp;
                            if (jj_scan_token(48)) {
                                jj_scanpos = xsp;
                                if (jj_scan_token(51)) return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Kind 16, an optional element list, then kind 17. A failed element list rewinds to xsp, so an
     * empty pair, kind 16 directly followed by 17, still matches.
     */
    public final boolean scanArray() {
        if (jj_scan_token(16)) return true;
        Token xsp = jj_scanpos;
        if (scanElementList()) jj_scanpos = xsp;
        if (jj_scan_token(17)) return true;
        return false;
    }

    /**
     * Kind 6, any run of string characters, then kind 8. Worked with budget 2: for a non-empty
     * string, kind 6 spends one unit and the first character spends the last, so LS ends the scan
     * there and kind 8 is never checked. For an empty string, kind 8 is the second new token and
     * its match throws LS.
     */
    public final boolean scanString() {
        if (jj_scan_token(6)) return true;
        Token xsp;
        while (true) {
            xsp = jj_scanpos;
            // Stops at the first token that is neither kind 9 nor 10 and rewinds to it, so kind 8
            // is checked at that same token.
            if (scanStringCharacter()) {
                jj_scanpos = xsp;
                break;
            }
        }
        if (jj_scan_token(8)) return true;
        return false;
    }

    /**
     * Kind 20 followed by kind 21, 20 or 76, the three endings primary accepts after consuming
     * kind 20.
     */
    public final boolean scanPrefixedValue() {
        if (jj_scan_token(20)) return true;
        Token xsp = jj_scanpos;
        if (jj_scan_token(21)) {
            jj_scanpos = xsp;
            if (jj_scan_token(20)) {
                jj_scanpos = xsp;
                if (jj_scan_token(76)) return true;
            }
        }
        return false;
    }

    /**
     * Kind 49 or kind 50, the two tokens primary turns into true and false.
     */
    public final boolean scanBoolean() {
        Token xsp = jj_scanpos;
        if (jj_scan_token(49)) {
            jj_scanpos = xsp;
            if (jj_scan_token(50)) return true;
        }
        return false;
    }

    /**
     * Kind 18 followed by an expression; the form of every array element after the first.
     */
    public final boolean scanElementTail() {
        if (jj_scan_token(18)) return true;
        if (scanExpression()) return true;
        return false;
    }

    /**
     * One expression and then element tails until one fails; the failed tail is rewound so the
     * caller continues at its first token.
     */
    public final boolean scanElementList() {
        if (scanExpression()) return true;
        Token xsp;
        while (true) {
            xsp = jj_scanpos;
            if (scanElementTail()) {
                jj_scanpos = xsp;
                break;
            }
        }
        return false;
    }

    /**
     * Kind 9 or kind 10, the two token kinds stringCharacter decodes.
     */
    public final boolean scanStringCharacter() {
        Token xsp = jj_scanpos;
        if (jj_scan_token(9)) {
            jj_scanpos = xsp;
            if (jj_scan_token(10)) return true;
        }
        return false;
    }

    /**
     * Builds expected-token sequences during replay. pos is how far the scanned token lies after
     * token, so the first lookahead token has pos 1. A kind at the next position extends the
     * sequence: kinds at pos 1 and then pos 2 give jj_lasttokens [k1, k2] and jj_endpos 2. A kind
     * at any other position ends the pending sequence, then sets its length to pos with this kind
     * last.
     */
    public final void jj_add_error_token(int kind, int pos) {
        // Positions past the capacity of jj_lasttokens are dropped.
        if (pos >= 100) return;
        if (pos == jj_endpos + 1) {
            jj_lasttokens[jj_endpos++] = kind;
        } else if (jj_endpos != 0) {
            // Copies the pending sequence out of jj_lasttokens, since the store below overwrites
            // slots in that shared array.
            jj_expentry = new int[jj_endpos];
            for (int i = 0; i < jj_endpos; i++) {
                jj_expentry[i] = jj_lasttokens[i];
            }
            entries:
            for (int[] oldentry : jj_expentries) {
                if (oldentry.length == jj_expentry.length) {
                    for (int i = 0; i < jj_expentry.length; i++) {
                        if (oldentry[i] != jj_expentry[i]) continue entries;
                    }
                    jj_expentries.add(jj_expentry);
                    break;
                }
            }
            // The closing call with position 0 ends the pending sequence without starting a new
            // one.
            if (pos != 0) jj_lasttokens[(jj_endpos = pos) - 1] = kind;
        }
    }

    /**
     * Moves token to its cached next token, or pulls one from token_source at the end of the
     * chain, and returns it when its kind matches. On a mismatch it restores token, so nothing is
     * consumed, and throws a ParseException listing what was expected, gathered by replaying saved
     * lookaheads. Grammar methods pass -1 when none of their alternatives matched.
     */
    public final Token jj_consume_token(int kind) throws ParseException {
        Token oldToken = token;
        if (oldToken.next != null) {
            token = oldToken.next;
        } else {
            token = oldToken.next = token_source.getNextToken();
        }
        if (token.kind == kind) {
            // A successful consume starts a new generation; records whose expiry is not above
            // jj_gen are skipped by the replay and reused by jj_save.
            jj_gen++;
            // On every 101st successful consume, records that expired before this generation drop
            // their saved start token.
            if (++jj_gc > 100) {
                jj_gc = 0;
                for (int i = 0; i < jj_2_rtns.length; i++) {
                    for (NodeScope call = jj_2_rtns[i]; call != null; call = (NodeScope) call.next) {
                        if (call.expiry < jj_gen) call.value = null;
                    }
                }
            }
            return token;
        }
        // Restoring token leaves the failed token unconsumed; the message below reports from
        // currentToken.next onward.
        token = oldToken;
        jj_kind = kind;

        // Collect the expected token sequences by replaying the saved lookaheads.
        jj_expentries.clear();
        // Single-token expectations come only from the requested kind, and only when it is not
        // negative; a request with -1 adds nothing here, leaving the replay as the only source.
        boolean[] la1tokens = new boolean[77];
        if (jj_kind >= 0) {
            la1tokens[jj_kind] = true;
            jj_kind = -1;
        }
        for (int i = 0; i < 77; i++) {
            if (la1tokens[i]) {
                jj_expentry = new int[1];
                jj_expentry[0] = i;
                jj_expentries.add(jj_expentry);
            }
        }
        // Replay every live record from its saved start token with its saved budget. With
        // jj_rescan set, jj_scan_token reports each token it reaches, so the expected sequences
        // cover everything the lookaheads were prepared to accept. The scans' return values are
        // ignored.
        jj_endpos = 0;
        jj_rescan = true;
        for (int i = 0; i < 90; i++) {
            try {
                NodeScope call = jj_2_rtns[i];
                do {
                    // Only records whose expiry is above jj_gen cover tokens the parser has not
                    // yet consumed.
                    if (call.expiry > jj_gen) {
                        jj_la = call.arg;
                        Token first = (Token) call.value;
                        jj_scanpos = first;
                        jj_lastpos = first;
                        switch (i) {
                            // Mirrors the slot-0 check in compoundPredicate: scanOrPredicate runs
                            // from the same start only when scanAndPredicate fails.
                            case 0:
                                if (scanAndPredicate()) {
                                    jj_scanpos = first;
                                    scanOrPredicate();
                                }
                                break;
                            case 1: scanAndPredicate(); break;
                            case 2: scanOrPredicate(); break;
                            case 3: scanParenthesizedPredicate(); break;
                            case 4: scanComparison(); break;
                            case 5: scanNotPredicate(); break;
                            case 6: jj_scan_token(44); break;
                            case 7: jj_scan_token(45); break;
                            case 8: jj_scan_token(46); break;
                            case 9: jj_scan_token(47); break;
                            case 10: scanExpressionComparison(); break;
                            case 11: scanModifiedComparison(); break;
                            case 12: scanOptions(); break;
                            case 13: jj_scan_token(28); break;
                            case 14: jj_scan_token(29); break;
                            case 15: jj_scan_token(30); break;
                            case 16: jj_scan_token(31); break;
                            case 17: jj_scan_token(32); break;
                            case 18: jj_scan_token(33); break;
                            case 19: jj_scan_token(34); break;
                            case 20: scanStringOperator(); break;
                            case 21: jj_scan_token(42); break;
                            case 22: jj_scan_token(43); break;
                            case 23: jj_scan_token(35); break;
                            case 24: jj_scan_token(36); break;
                            case 25: jj_scan_token(37); break;
                            case 26: jj_scan_token(38); break;
                            case 27: scanExpressionTail(); break;
                            case 28: scanOperatorTail(); break;
                            case 29: scanSeparatorTail(); break;
                            case 30: scanParenthesizedExpression(); break;
                            case 31: scanFunctionCall(); break;
                            // Same two-token check as the kind-19 branch of primary: the
                            // identifier is scanned only after kind 19 matched.
                            case 32:
                                if (jj_scan_token(19)) break;
                                scanIdentifier();
                                break;
                            case 33: scanSubscript(); break;
                            case 34: scanLiteral(); break;
                            case 35: scanPrefixExpression(); break;
                            case 36: scanIdentifier(); break;
                            case 37: scanPrefixedIdentifier(); break;
                            case 38: jj_scan_token(23); break;
                            case 39: jj_scan_token(24); break;
                            case 40: jj_scan_token(26); break;
                            case 41: jj_scan_token(25); break;
                            case 42: jj_scan_token(27); break;
                            case 43: scanArgumentTail(); break;
                            // Mirrors the argument check in primary: an expression, then argument
                            // tails until one fails, rewinding to the start of the failed tail.
                            case 44: {
                                if (scanExpression()) break;
                                Token xsp;
                                do {
                                    xsp = jj_scanpos;
                                } while (!scanArgumentTail());
                                jj_scanpos = xsp;
                                break;
                            }
                            case 45: jj_scan_token(55); break;
                            case 46: jj_scan_token(56); break;
                            case 47: jj_scan_token(57); break;
                            case 48: jj_scan_token(58); break;
                            case 49: jj_scan_token(59); break;
                            case 50: jj_scan_token(60); break;
                            case 51: jj_scan_token(61); break;
                            case 52: jj_scan_token(62); break;
                            case 53: jj_scan_token(63); break;
                            case 54: jj_scan_token(64); break;
                            case 55: jj_scan_token(65); break;
                            case 56: jj_scan_token(66); break;
                            case 57: jj_scan_token(67); break;
                            case 58: jj_scan_token(68); break;
                            case 59: jj_scan_token(69); break;
                            case 60: jj_scan_token(70); break;
                            case 61: jj_scan_token(71); break;
                            case 62: jj_scan_token(72); break;
                            case 63: jj_scan_token(73); break;
                            case 64: scanNumberSubscript(); break;
                            case 65: scanExpressionSubscript(); break;
                            case 66: scanFirstKeywordSubscript(); break;
                            case 67: scanSecondKeywordSubscript(); break;
                            case 68: scanThirdKeywordSubscript(); break;
                            case 69: scanIdentifier(); break;
                            case 70: scanIdentifier(); break;
                            case 71: scanValue(); break;
                            case 72: scanArray(); break;
                            case 73: scanString(); break;
                            case 74: jj_scan_token(5); break;
                            case 75: scanPrefixedValue(); break;
                            case 76:
                                if (jj_scan_token(19)) break;
                                scanIdentifier();
                                break;
                            case 77: scanBoolean(); break;
                            case 78: jj_scan_token(48); break;
                            case 79: jj_scan_token(51); break;
                            case 80: scanElementTail(); break;
                            case 81: scanElementList(); break;
                            case 82: jj_scan_token(49); break;
                            case 83: jj_scan_token(50); break;
                            case 84: jj_scan_token(21); break;
                            case 85: jj_scan_token(20); break;
                            case 86: jj_scan_token(76); break;
                            case 87: scanStringCharacter(); break;
                            case 88: jj_scan_token(9); break;
                            case 89: jj_scan_token(10); break;
                            default: break;
                        }
                    }
                    // Follows the chain built by jj_save, so several records saved in one slot
                    // within the same generations are all replayed.
                    call = (NodeScope) call.next;
                } while (call != null);
            } catch (NSPredicateParser$LookaheadSuccess ls) {
            }
        }
        // Replay is over; this ends the last pending sequence and the collected entries are copied
        // into the array carried by the exception.
        jj_rescan = false;
        jj_add_error_token(0, 0);
        int size = jj_expentries.size();
        int[][] exptokseq = new int[size][];
        for (int i = 0; i < jj_expentries.size(); i++) {
            exptokseq[i] = jj_expentries.get(i);
        }

        // Build the error message.
        Token currentToken = token;
        String eol = ParseException.EOL;
        // Each expected sequence becomes one indented line of token images, with an ellipsis after
        // any sequence whose last kind is not 0. maxSize, the longest sequence, sets how many
        // encountered tokens are shown.
        StringBuffer expected = new StringBuffer();
        int maxSize = 0;
        for (int i = 0; i < size; i++) {
            if (maxSize < exptokseq[i].length) {
                maxSize = exptokseq[i].length;
            }
            for (int j = 0; j < exptokseq[i].length; j++) {
                expected.append(tokenImage[exptokseq[i][j]]);
                expected.append(' ');
            }
            if (exptokseq[i][exptokseq[i].length - 1] != 0) {
                expected.append("...");
            }
            expected.append(eol);
            expected.append("    ");
        }
        // Shows up to maxSize tokens after the last consumed one, stopping early at a kind-0
        // token, whose tokenImage entry is appended alone.
        Token tok = currentToken.next;
        String retval = "Encountered \"";
        for (int i = 0; i < maxSize; i++) {
            if (i != 0) {
                retval = androidx.privacysandbox.ads.adservices.java.internal.a_2.A(retval, " ");
            }
            if (tok.kind == 0) {
                retval = StringBuilders.create(retval).append(tokenImage[0]).toString();
                break;
            }
            StringBuilder builder = StringBuilders.create(androidx.privacysandbox.ads.adservices.java.internal.a_2.A(
                    StringBuilders.createWith(retval, " ").append(tokenImage[tok.kind]).toString(), " \""));
            String image = tok.image;
            StringBuffer escaped = new StringBuffer();
            // Escapes each image character: backspace, tab, newline, form feed, carriage return,
            // both quotes and backslash get two-character escapes; other characters outside ' ' to
            // '~' get a backslash, a u and four lowercase hex digits. For example 'é' is 0xE9:
            // "0000" plus "e9" is "0000e9", whose last four characters give 00e9.
            for (int j = 0; j < image.length(); j++) {
                char ch = image.charAt(j);
                switch (ch) {
                    case '\b':
                        escaped.append("\\b");
                        break;
                    case '\t':
                        escaped.append("\\t");
                        break;
                    case '\n':
                        escaped.append("\\n");
                        break;
                    case '\f':
                        escaped.append("\\f");
                        break;
                    case '\r':
                        escaped.append("\\r");
                        break;
                    case '"':
                        escaped.append("\\\"");
                        break;
                    case '\'':
                        escaped.append("\\'");
                        break;
                    case '\\':
                        escaped.append("\\\\");
                        break;
                    default:
                        if (ch >= ' ' && ch <= '~') {
                            escaped.append(ch);
                        } else {
                            String hex = "0000" + Integer.toString(ch, 16);
                            escaped.append("\\u" + hex.substring(hex.length() - 4, hex.length()));
                        }
                        break;
                }
            }
            retval = androidx.privacysandbox.ads.adservices.java.internal.a_2.A(builder.append(escaped.toString())
                    .toString(), " \"");
            tok = tok.next;
        }
        // The location is that of currentToken.next, the first unconsumed token, which is the one
        // that failed to match.
        String location = androidx.privacysandbox.ads.adservices.java.internal.a_2.B(StringBuilders.createWith(retval, "\" at line ")
                .append(currentToken.next.beginLine).append(", column ").append(currentToken.next.beginColumn).toString(), ".", eol);
        // With no expected sequences the message is the location alone; one sequence gets the
        // singular heading, two or more get "one of".
        String message = size != 0
                ? StringBuilders.create(size == 1 ? location + "Was expecting:" + eol + "    "
                : location + "Was expecting one of:" + eol + "    ").append(expected.toString()).toString() : location;
        // The exception also carries the current token, the raw sequences and tokenImage, so a
        // caller can build its own message.
        ParseException exception = new ParseException(message);
        exception.currentToken = currentToken;
        exception.expectedTokenSequences = exptokseq;
        exception.tokenImage = tokenImage;
        throw exception;
    }

    /**
     * Saves the lookahead just run in slot index. It walks the chain for the first record whose
     * expiry is not above jj_gen, appending a new record when every one is still live, and stores
     * the start token, the budget and an expiry of jj_gen plus the new tokens reached, xla -
     * jj_la. Example: xla 2 with the whole budget spent, jj_la 0, gives jj_gen + 2, so the record
     * stays live until two more tokens are consumed.
     */
    public final void jj_save(int index, int xla) {
        NodeScope call = jj_2_rtns[index];
        while (call.expiry > jj_gen) {
            NodeScope next = (NodeScope) call.next;
            if (next == null) {
                NodeScope created = new NodeScope();
                call.next = created;
                call = created;
                break;
            }
            call = next;
        }
        call.expiry = jj_gen + xla - jj_la;
        call.value = token;
        call.arg = xla;
    }

    /**
     * Moves the scan one token forward and reports true on a mismatch. At the frontier, where
     * jj_scanpos equals jj_lastpos, it spends one unit of jj_la and extends the cached chain from
     * token_source when needed, so tokens read ahead are shared with later consumes; behind the
     * frontier it only follows next.
     */
    public final boolean jj_scan_token(int kind) {
        if (jj_scanpos == jj_lastpos) {
            jj_la--;
            if (jj_scanpos.next == null) {
                Token next = token_source.getNextToken();
                jj_scanpos.next = next;
                jj_scanpos = next;
                jj_lastpos = next;
            } else {
                jj_scanpos = jj_scanpos.next;
                jj_lastpos = jj_scanpos;
            }
        } else {
            jj_scanpos = jj_scanpos.next;
        }
        // During replay, counts the steps from token to the scanned token and reports the expected
        // kind at that distance; the count is 1 for the token right after the last consumed one.
        if (jj_rescan) {
            int i = 0;
            Token tok = token;
            while (tok != null && tok != jj_scanpos) {
                i++;
                tok = tok.next;
            }
            if (tok != null) jj_add_error_token(kind, i);
        }
        if (jj_scanpos.kind != kind) return true;
        // A match that spends the last unit of budget at the frontier ends the lookahead
        // successfully by unwinding every nested scan at once. Budget 2: the first token matches,
        // jj_la 1; the second matches, jj_la 0, and LS is thrown. Had the second mismatched, true
        // would be returned instead.
        if (jj_la == 0 && jj_scanpos == jj_lastpos) throw LS;
        return false;
    }

    /**
     * Consumes an identifier through one of two alternatives that both begin with scanIdentifier,
     * saved in slots 69 and 70; either way identifier() builds the node, and the error path is
     * taken only when both checks fail.
     */
    public final void arrayIdentifier() throws ParseException {
        boolean found;
        jj_la = 2;
        // Every lookahead here follows this pattern: set the budget, start both scan pointers at
        // the last consumed token, run the scan, turn LS into found, and call jj_save in finally
        // so the record is kept even when LS unwinds the scan.
        jj_lastpos = jj_scanpos = token;
        try { found = !scanIdentifier(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(69, 2); }
        if (found) {
            identifier();
        } else {
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanIdentifier(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(70, 2); }
            if (!found) {
                jj_consume_token(-1);
                throw new ParseException();
            }
            identifier();
        }
    }

    /**
     * Consumes and returns one of the kinds 42, 43, 35, 36, 37, 38, checked in that order with
     * slots 21 to 26, the same order scanStringOperator uses; operator() stores the returned
     * token's kind on its node.
     */
    public final Token stringOperator() throws ParseException {
        boolean found;
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !jj_scan_token(42); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(21, 2); }
        if (found) return jj_consume_token(42);
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !jj_scan_token(43); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(22, 2); }
        if (found) return jj_consume_token(43);
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !jj_scan_token(35); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(23, 2); }
        if (found) return jj_consume_token(35);
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !jj_scan_token(36); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(24, 2); }
        if (found) return jj_consume_token(36);
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !jj_scan_token(37); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(25, 2); }
        if (found) return jj_consume_token(37);
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !jj_scan_token(38); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(26, 2); }
        if (!found) {
            jj_consume_token(-1);
            throw new ParseException();
        }
        return jj_consume_token(38);
    }

    /**
     * Builds a node with id 4 from one of two forms: expression, operator, expression; or a
     * modifier of kind 44 to 47 followed by a nested comparison. In the modifier form the node is
     * closed right after the nested comparison, and its kind becomes the modifier's kind. In the
     * first form it is closed in finally, on the condition that more than one node was pushed
     * since it opened.
     */
    public final void comparisonPredicate() throws ParseException {
        CompoundPredicateNode node = new ComparisonPredicateNode(4);
        jjtree.openNodeScope(node);
        boolean nodeOpen = true;
        boolean found;
        try {
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            // Checks the left expression and the operator kind only; the right-hand expression is
            // not scanned.
            try { found = !scanExpressionComparison(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(10, 2); }
            if (found) {
                expression();
                operator();
                expression();
            } else {
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !scanModifiedComparison(); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(11, 2); }
                if (!found) {
                    jj_consume_token(-1);
                    throw new ParseException();
                }
                // Holds the modifier token, whose kind is kept on the node; the modifier itself
                // pushes no node.
                Token t;
                modifier: {
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(44); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(6, 2); }
                    if (found) {
                        t = jj_consume_token(44);
                        break modifier;
                    }
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(45); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(7, 2); }
                    if (found) {
                        t = jj_consume_token(45);
                        break modifier;
                    }
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(46); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(8, 2); }
                    if (found) {
                        t = jj_consume_token(46);
                        break modifier;
                    }
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(47); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(9, 2); }
                    if (!found) {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                    t = jj_consume_token(47);
                }
                // The nested comparison pushes its own node, so modifiers stack: two modifiers
                // give two nested nodes, each with its own modifier kind.
                comparisonPredicate();
                jjtree.closeNodeScope(node, true);
                nodeOpen = false;
                node.kind = t.kind;
            }
        } catch (Throwable e) {
            // If the node is still open, clearNodeScope discards what was pushed since it opened;
            // if it was already closed, popNode removes it from the stack. The exception is then
            // rethrown with its original type.
            if (nodeOpen) {
                jjtree.clearNodeScope();
                nodeOpen = false;
            } else {
                jjtree.popNode();
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            if (e instanceof ParseException) {
                throw (ParseException) e;
            }
            throw (Error) e;
        } finally {
            if (nodeOpen) {
                // Reached with the node still open only in the first form.
                jjtree.closeNodeScope(node, jjtree.nodeArity() > 1);
            }
        }
    }

    /**
     * Parses one primary followed by any run of operator tails, kind 23, 24, 26, 25 or 27 then a
     * primary, and separator tails, kind 22 then a primary. It opens no node, and operator and
     * separator tokens are consumed without a node, so the enclosing scope receives only the
     * primaries' nodes in order.
     */
    public final void expression() throws ParseException {
        boolean found;
        primary();
        while (true) {
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            // The slot-27 check asks whether either tail form starts here; if not, the expression
            // ends before the next token.
            try { found = !scanExpressionTail(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(27, 2); }
            if (!found) {
                return;
            }
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanOperatorTail(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(28, 2); }
            // Operator form: five single-token checks pick which operator kind to consume, then
            // the following primary is parsed.
            if (found) {
                operatorToken: {
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(23); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(38, 2); }
                    if (found) {
                        jj_consume_token(23);
                        break operatorToken;
                    }
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(24); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(39, 2); }
                    if (found) {
                        jj_consume_token(24);
                        break operatorToken;
                    }
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(26); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(40, 2); }
                    if (found) {
                        jj_consume_token(26);
                        break operatorToken;
                    }
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(25); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(41, 2); }
                    if (found) {
                        jj_consume_token(25);
                        break operatorToken;
                    }
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(27); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(42, 2); }
                    if (!found) {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                    jj_consume_token(27);
                }
                primary();
                continue;
            }
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanSeparatorTail(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(29, 2); }
            // A tail was found but not the operator form, so only the separator form is left; if
            // its scan also fails, the error is reported at this token.
            if (!found) {
                jj_consume_token(-1);
                throw new ParseException();
            }
            jj_consume_token(22);
            primary();
        }
    }

    /**
     * Consumes kind 75 and stores its image as the node's name in a node with id 6. The node is
     * closed in finally even if the consume throws, because no path here clears it.
     */
    public final void identifier() throws ParseException {
        IdentifierNode node = new IdentifierNode(6);
        jjtree.openNodeScope(node);
        boolean nodeOpen = true;
        try {
            Token t = jj_consume_token(75);
            jjtree.closeNodeScope(node, true);
            nodeOpen = false;
            node.name = t.image;
        } finally {
            if (nodeOpen) {
                jjtree.closeNodeScope(node, true);
            }
        }
    }

    /**
     * Builds an Op node, id 5, whose kind is the operator token's kind: one of 28 to 34, or a
     * string operator from stringOperator(). A string operator may be followed by the options 14,
     * 74, 15, which are consumed but not stored on the node.
     */
    public final void operator() throws ParseException {
        OperatorNode node = new OperatorNode(5);
        jjtree.openNodeScope(node);
        boolean nodeOpen = true;
        boolean found;
        try {
            Token t;
            operatorToken: {
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(28); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(13, 2); }
                if (found) {
                    t = jj_consume_token(28);
                    break operatorToken;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(29); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(14, 2); }
                if (found) {
                    t = jj_consume_token(29);
                    break operatorToken;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(30); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(15, 2); }
                if (found) {
                    t = jj_consume_token(30);
                    break operatorToken;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(31); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(16, 2); }
                if (found) {
                    t = jj_consume_token(31);
                    break operatorToken;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(32); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(17, 2); }
                if (found) {
                    t = jj_consume_token(32);
                    break operatorToken;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(33); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(18, 2); }
                if (found) {
                    t = jj_consume_token(33);
                    break operatorToken;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(34); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(19, 2); }
                if (found) {
                    t = jj_consume_token(34);
                    break operatorToken;
                }
                // Last choice: a string operator. If its scan fails too, none of the operator
                // forms starts here and the error is raised at this token.
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !scanStringOperator(); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(20, 2); }
                if (!found) {
                    jj_consume_token(-1);
                    throw new ParseException();
                }
                t = stringOperator();
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                // Options are checked only after a string operator. scanOptions looks at kinds 14
                // and 74, and the closing kind 15 is consumed without a prior check.
                try { found = !scanOptions(); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(12, 2); }
                if (found) {
                    jj_consume_token(14);
                    jj_consume_token(74);
                    jj_consume_token(15);
                }
            }
            jjtree.closeNodeScope(node, true);
            nodeOpen = false;
            // Set after the close, so the node's kind is the consumed operator token's kind.
            node.kind = t.kind;
        } catch (Throwable e) {
            if (nodeOpen) {
                jjtree.clearNodeScope();
                nodeOpen = false;
            } else {
                jjtree.popNode();
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            if (e instanceof ParseException) {
                throw (ParseException) e;
            }
            throw (Error) e;
        } finally {
            if (nodeOpen) {
                jjtree.closeNodeScope(node, true);
            }
        }
    }

    /**
     * Parses one predicate, then any run of connectives of kind 54 or 53 each followed by a
     * predicate, all inside one node with id 1. node.kind ends as the kind of the last connective,
     * so a mixed chain is one flat node: with p 54 q 53 r it gets kind 53, and the nodes pushed by
     * p, q and r stay in order in its scope.
     */
    public final void compoundPredicate() throws ParseException {
        CompoundPredicateNode node = new CompoundPredicateNode(1);
        jjtree.openNodeScope(node);
        boolean nodeOpen = true;
        boolean found;
        try {
            predicate();
            while (true) {
                // Slot 0 asks whether either connective follows: the kind-54 form is scanned first
                // and, if it fails, the kind-53 form from the same start; when neither matches the
                // loop ends.
                jj_la = 2;
                Token start = token;
                jj_scanpos = start;
                jj_lastpos = start;
                try {
                    if (scanAndPredicate()) {
                        jj_scanpos = start;
                        found = !scanOrPredicate();
                    } else {
                        found = true;
                    }
                } catch (NSPredicateParser$LookaheadSuccess ls) {
                    found = true;
                } finally {
                    jj_save(0, 2);
                }
                if (!found) {
                    break;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !scanAndPredicate(); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(1, 2); }
                // Kind-54 connective; the next predicate joins the same node, and node.kind is
                // overwritten with 54.
                if (found) {
                    Token t = jj_consume_token(54);
                    predicate();
                    node.kind = t.kind;
                    continue;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !scanOrPredicate(); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(2, 2); }
                if (!found) {
                    jj_consume_token(-1);
                    throw new ParseException();
                }
                // Kind-53 connective, handled the same way.
                Token t = jj_consume_token(53);
                predicate();
                node.kind = t.kind;
            }
        } catch (Throwable e) {
            // Any failure discards whatever was pushed since the node opened; nodeOpen is cleared
            // so finally does not close it as well.
            jjtree.clearNodeScope();
            nodeOpen = false;
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            if (e instanceof ParseException) {
                throw (ParseException) e;
            }
            throw (Error) e;
        } finally {
            if (nodeOpen) {
                // Closed only when more than one node was pushed since it opened; for a single
                // predicate with no connective the condition is false.
                jjtree.closeNodeScope(node, jjtree.nodeArity() > 1);
            }
        }
    }

    /**
     * Tries, in order: a parenthesized expression, a function call, kind 19 with an identifier, a
     * subscript, a literal, kind 24 with an expression, a bare identifier, and kind 21 with an
     * identifier. The first scan that succeeds decides the branch: an identifier followed by kind
     * 14 passes the number-subscript scan within two tokens, so it goes to the subscript branch
     * and never reaches the bare identifier branch.
     */
    public final void primary() throws ParseException {
        boolean found;
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanParenthesizedExpression(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(30, 2); }
        if (found) {
            // Kind 12, an expression, kind 13; no node is added around the inner expression's
            // nodes.
            jj_consume_token(12);
            expression();
            jj_consume_token(13);
            return;
        }

        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanFunctionCall(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(31, 2); }
        // Function call: the name kind, 55 to 73, is consumed with no node, so only the argument
        // expressions' nodes remain in the enclosing scope.
        if (found) {
            functionName: {
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(55); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(45, 2); }
                if (found) {
                    jj_consume_token(55);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(56); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(46, 2); }
                if (found) {
                    jj_consume_token(56);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(57); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(47, 2); }
                if (found) {
                    jj_consume_token(57);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(58); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(48, 2); }
                if (found) {
                    jj_consume_token(58);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(59); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(49, 2); }
                if (found) {
                    jj_consume_token(59);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(60); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(50, 2); }
                if (found) {
                    jj_consume_token(60);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(61); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(51, 2); }
                if (found) {
                    jj_consume_token(61);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(62); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(52, 2); }
                if (found) {
                    jj_consume_token(62);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(63); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(53, 2); }
                if (found) {
                    jj_consume_token(63);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(64); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(54, 2); }
                if (found) {
                    jj_consume_token(64);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(65); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(55, 2); }
                if (found) {
                    jj_consume_token(65);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(66); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(56, 2); }
                if (found) {
                    jj_consume_token(66);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(67); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(57, 2); }
                if (found) {
                    jj_consume_token(67);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(68); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(58, 2); }
                if (found) {
                    jj_consume_token(68);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(69); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(59, 2); }
                if (found) {
                    jj_consume_token(69);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(70); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(60, 2); }
                if (found) {
                    jj_consume_token(70);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(71); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(61, 2); }
                if (found) {
                    jj_consume_token(71);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(72); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(62, 2); }
                if (found) {
                    jj_consume_token(72);
                    break functionName;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(73); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(63, 2); }
                if (!found) {
                    jj_consume_token(-1);
                    throw new ParseException();
                }
                jj_consume_token(73);
            }
            jj_consume_token(12);
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            // Arguments are present when an expression can start after kind 12. If scanExpression
            // fails, found is false and the call goes straight to kind 13, so an empty argument
            // list is accepted.
            try {
                if (scanExpression()) {
                    found = false;
                } else {
                    Token xsp;
                    do {
                        xsp = jj_scanpos;
                    } while (!scanArgumentTail());
                    jj_scanpos = xsp;
                    found = true;
                }
            } catch (NSPredicateParser$LookaheadSuccess ls) {
                found = true;
            } finally {
                jj_save(44, 2);
            }
            // First argument, then kind 18 and another expression for as long as the slot-43 check
            // finds an argument tail.
            if (found) {
                expression();
                while (true) {
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !scanArgumentTail(); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(43, 2); }
                    if (!found) {
                        break;
                    }
                    jj_consume_token(18);
                    expression();
                }
            }
            jj_consume_token(13);
            return;
        }

        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !(jj_scan_token(19) || scanIdentifier()); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(32, 2); }
        // Kind 19, an identifier, kind 11, then an expression; the scan only checked the first
        // two, so kind 11 fails in jj_consume_token when absent.
        if (found) {
            jj_consume_token(19);
            identifier();
            jj_consume_token(11);
            expression();
            return;
        }

        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanSubscript(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(33, 2); }
        // Chooses the subscript form with more lookahead: budget 4 for the number form, 3 for
        // forms that differ at their third token. Example: identifier 14 5 15 matches the number
        // form; identifier 14 5 23 fails it at the fourth token and is taken by the expression
        // form, whose expression starts with the kind-5 token.
        if (found) {
            jj_la = 4;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanNumberSubscript(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(64, 4); }
            if (found) {
                // Number form: the identifier node is pushed, and kind 14, the number token and
                // kind 15 are consumed without nodes.
                identifier();
                jj_consume_token(14);
                jj_consume_token(5);
                jj_consume_token(15);
                return;
            }
            jj_la = 3;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanExpressionSubscript(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(65, 3); }
            if (found) {
                identifier();
                jj_consume_token(14);
                expression();
                jj_consume_token(15);
                return;
            }
            jj_la = 3;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanFirstKeywordSubscript(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(66, 3); }
            if (found) {
                // Keyword forms: arrayIdentifier pushes the identifier node, and the keyword kind
                // 39, 40 or 41 is consumed without a node.
                arrayIdentifier();
                jj_consume_token(14);
                jj_consume_token(39);
                jj_consume_token(15);
                return;
            }
            jj_la = 3;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanSecondKeywordSubscript(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(67, 3); }
            if (found) {
                arrayIdentifier();
                jj_consume_token(14);
                jj_consume_token(40);
                jj_consume_token(15);
                return;
            }
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanThirdKeywordSubscript(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(68, 2); }
            if (!found) {
                jj_consume_token(-1);
                throw new ParseException();
            }
            arrayIdentifier();
            jj_consume_token(14);
            jj_consume_token(41);
            jj_consume_token(15);
            return;
        }

        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanLiteral(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(34, 2); }
        // Literal branch: value forms are tried first, in scanValue order, and an array only when
        // none of them match.
        if (found) {
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanValue(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(71, 2); }
            if (found) {
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !scanString(); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(73, 2); }
                // String value node, id 7; the opening kind 6, each kind 9 or 10 character decoded
                // by stringCharacter, then kind 8. value is set from builder after the node is
                // closed.
                if (found) {
                    ValueNode node = new ValueNode(7, 2);
                    jjtree.openNodeScope(node);
                    boolean nodeOpen = true;
                    StringBuilder builder = new StringBuilder();
                    try {
                        jj_consume_token(6);
                        while (true) {
                            jj_la = 2;
                            jj_lastpos = jj_scanpos = token;
                            try { found = !scanStringCharacter(); }
                            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                            finally { jj_save(87, 2); }
                            if (!found) {
                                break;
                            }
                            stringCharacter(builder);
                        }
                        jj_consume_token(8);
                        jjtree.closeNodeScope(node, true);
                        nodeOpen = false;
                        // An empty string, kind 6 straight followed by kind 8, gives an empty
                        // value.
                        node.value = builder.toString();
                    } catch (Throwable e) {
                        if (nodeOpen) {
                            jjtree.clearNodeScope();
                            nodeOpen = false;
                        } else {
                            jjtree.popNode();
                        }
                        if (e instanceof RuntimeException) {
                            throw (RuntimeException) e;
                        }
                        if (e instanceof ParseException) {
                            throw (ParseException) e;
                        }
                        throw (Error) e;
                    } finally {
                        if (nodeOpen) {
                            jjtree.closeNodeScope(node, true);
                        }
                    }
                    return;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(5); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(74, 2); }
                if (found) {
                    // Integer value node, id 10. Integer.parseInt throws NumberFormatException for
                    // an image outside int range, such as 2147483648; it propagates after finally
                    // closes the node.
                    ValueNode node = new ValueNode(10, 1);
                    jjtree.openNodeScope(node);
                    boolean nodeOpen = true;
                    try {
                        Token t = jj_consume_token(5);
                        jjtree.closeNodeScope(node, true);
                        nodeOpen = false;
                        node.value = Integer.parseInt(t.image);
                    } finally {
                        if (nodeOpen) {
                            jjtree.closeNodeScope(node, true);
                        }
                    }
                    return;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !scanPrefixedValue(); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(75, 2); }
                // Consumes kind 20 and then kind 21, 20 or 76; this branch pushes no node.
                if (found) {
                    jj_consume_token(20);
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(21); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(84, 2); }
                    if (found) {
                        jj_consume_token(21);
                        return;
                    }
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(20); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(85, 2); }
                    if (found) {
                        jj_consume_token(20);
                        return;
                    }
                    jj_la = 2;
                    jj_lastpos = jj_scanpos = token;
                    try { found = !jj_scan_token(76); }
                    catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                    finally { jj_save(86, 2); }
                    if (!found) {
                        jj_consume_token(-1);
                        throw new ParseException();
                    }
                    jj_consume_token(76);
                    return;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !(jj_scan_token(19) || scanIdentifier()); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(76, 2); }
                if (found) {
                    jj_consume_token(19);
                    identifier();
                    return;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !scanBoolean(); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(77, 2); }
                if (found) {
                    // Boolean value node, id 9: kind 49 gives Boolean.TRUE and kind 50 gives
                    // Boolean.FALSE.
                    ValueNode node = new ValueNode(9, 0);
                    jjtree.openNodeScope(node);
                    boolean nodeOpen = true;
                    try {
                        jj_la = 2;
                        jj_lastpos = jj_scanpos = token;
                        try { found = !jj_scan_token(49); }
                        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                        finally { jj_save(82, 2); }
                        if (found) {
                            jj_consume_token(49);
                            jjtree.closeNodeScope(node, true);
                            nodeOpen = false;
                            node.value = Boolean.TRUE;
                        } else {
                            jj_la = 2;
                            jj_lastpos = jj_scanpos = token;
                            try { found = !jj_scan_token(50); }
                            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                            finally { jj_save(83, 2); }
                            if (!found) {
                                jj_consume_token(-1);
                                throw new ParseException();
                            }
                            jj_consume_token(50);
                            jjtree.closeNodeScope(node, true);
                            nodeOpen = false;
                            node.value = Boolean.FALSE;
                        }
                    } finally {
                        if (nodeOpen) {
                            jjtree.closeNodeScope(node, true);
                        }
                    }
                    return;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(48); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(78, 2); }
                if (found) {
                    // Kind 48 gives a StringValue node, id 7, whose value is not assigned here.
                    ValueNode node = new ValueNode(7, 2);
                    jjtree.openNodeScope(node);
                    try {
                        jj_consume_token(48);
                    } finally {
                        jjtree.closeNodeScope(node, true);
                    }
                    return;
                }
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !jj_scan_token(51); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(79, 2); }
                // Kind 51 is consumed with no node.
                if (!found) {
                    jj_consume_token(-1);
                    throw new ParseException();
                }
                jj_consume_token(51);
                return;
            }
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            try { found = !scanArray(); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(72, 2); }
            if (!found) {
                jj_consume_token(-1);
                throw new ParseException();
            }
            // Array node, id 8. The elements' nodes are pushed inside its scope; an empty array,
            // kind 16 then 17, closes it with no elements.
            GroupNode node = new GroupNode(8, 0);
            jjtree.openNodeScope(node);
            boolean nodeOpen = true;
            try {
                jj_consume_token(16);
                jj_la = 2;
                jj_lastpos = jj_scanpos = token;
                try { found = !scanElementList(); }
                catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                finally { jj_save(81, 2); }
                if (found) {
                    expression();
                    while (true) {
                        jj_la = 2;
                        jj_lastpos = jj_scanpos = token;
                        try { found = !scanElementTail(); }
                        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
                        finally { jj_save(80, 2); }
                        if (!found) {
                            break;
                        }
                        jj_consume_token(18);
                        expression();
                    }
                }
                jj_consume_token(17);
            } catch (Throwable e) {
                // Any failure discards the elements pushed so far; nodeOpen is cleared so finally
                // does not close the node.
                jjtree.clearNodeScope();
                nodeOpen = false;
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                if (e instanceof ParseException) {
                    throw (ParseException) e;
                }
                throw (Error) e;
            } finally {
                if (nodeOpen) {
                    jjtree.closeNodeScope(node, true);
                }
            }
            return;
        }

        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanPrefixExpression(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(35, 2); }
        // Kind 24 then an expression; no node marks the prefix.
        if (found) {
            jj_consume_token(24);
            expression();
            return;
        }

        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanIdentifier(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(36, 2); }
        // A bare identifier, reached only when no subscript, literal or prefix form matched.
        if (found) {
            identifier();
            return;
        }

        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanPrefixedIdentifier(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(37, 2); }
        if (!found) {
            jj_consume_token(-1);
            throw new ParseException();
        }
        // Kind 21 then an identifier; the identifier node is the only one pushed.
        jj_consume_token(21);
        identifier();
    }

    /**
     * A predicate is a compound predicate between kind 12 and kind 13, a comparison, or kind 52
     * followed by a compound predicate inside a NotPredicate node, id 3. The parenthesized form
     * adds no node around the inner compound's node.
     */
    public final void predicate() throws ParseException {
        boolean found;
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanParenthesizedPredicate(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(3, 2); }
        if (found) {
            jj_consume_token(12);
            compoundPredicate();
            jj_consume_token(13);
            return;
        }
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanComparison(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(4, 2); }
        if (found) {
            // The comparison is tested after the parenthesized form, so text starting with kind 12
            // that also parses as a predicate is read as a nested compound predicate.
            comparisonPredicate();
            return;
        }
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !scanNotPredicate(); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(5, 2); }
        if (!found) {
            jj_consume_token(-1);
            throw new ParseException();
        }
        GroupNode node = new GroupNode(3, 1);
        jjtree.openNodeScope(node);
        boolean nodeOpen = true;
        try {
            jj_consume_token(52);
            // The compound predicate's nodes are pushed inside this node's scope; the node is
            // closed with true whenever no exception occurred.
            compoundPredicate();
        } catch (Throwable e) {
            jjtree.clearNodeScope();
            nodeOpen = false;
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            if (e instanceof ParseException) {
                throw (ParseException) e;
            }
            throw (Error) e;
        } finally {
            if (nodeOpen) {
                jjtree.closeNodeScope(node, true);
            }
        }
    }

    /**
     * Consumes one kind-9 or kind-10 token and appends its decoded character. A one-character
     * image is appended as it is. An image of two to five characters is read as an escape whose
     * second character selects the result: b, f, n, r and t give backspace, form feed, newline,
     * carriage return and tab; any other second character is appended itself, so backslash then
     * quote yields a quote.
     */
    public final void stringCharacter(StringBuilder builder) throws ParseException {
        boolean found;
        Token t;
        jj_la = 2;
        jj_lastpos = jj_scanpos = token;
        try { found = !jj_scan_token(9); }
        catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
        finally { jj_save(88, 2); }
        if (found) {
            t = jj_consume_token(9);
        } else {
            jj_la = 2;
            jj_lastpos = jj_scanpos = token;
            try { found = !jj_scan_token(10); }
            catch (NSPredicateParser$LookaheadSuccess ls) { found = true; }
            finally { jj_save(89, 2); }
            if (!found) {
                jj_consume_token(-1);
                throw new ParseException();
            }
            t = jj_consume_token(10);
        }
        if (t.image.length() < 2) {
            builder.append(t.image.charAt(0));
        } else if (t.image.length() < 6) {
            // Two-character escape: the character after the backslash.
            char escaped = t.image.charAt(1);
            switch (escaped) {
                case 'b':
                    builder.append('\b');
                    break;
                case 'f':
                    builder.append('\f');
                    break;
                case 'n':
                    builder.append('\n');
                    break;
                case 'r':
                    builder.append('\r');
                    break;
                case 't':
                    builder.append('\t');
                    break;
                default:
                    builder.append(escaped);
                    break;
            }
        }
    }

    /**
     * One primary, then tails until one fails; the failed tail is rewound so the caller continues
     * at its first token.
     */
    public final boolean scanExpression() {
        if (scanPrimary()) return true;
        Token xsp;
        while (true) {
            xsp = jj_scanpos;
            if (scanExpressionTail()) {
                jj_scanpos = xsp;
                break;
            }
        }
        return false;
    }

    /**
     * Same order as primary, so a lookahead and the later parse agree on which branch a token
     * sequence starts.
     */
    public final boolean scanPrimary() {
        Token xsp = jj_scanpos;
        if (scanParenthesizedExpression()) {
            jj_scanpos = xsp;
            if (scanFunctionCall()) {
                jj_scanpos = xsp;
                // Kind 19 then an identifier; the identifier is scanned only after kind 19
                // matched.
                if (jj_scan_token(19) || scanIdentifier()) {
                    jj_scanpos = xsp;
                    if (scanSubscript()) {
                        jj_scanpos = xsp;
                        if (scanLiteral()) {
                            jj_scanpos = xsp;
                            if (scanPrefixExpression()) {
                                jj_scanpos = xsp;
                                if (scanIdentifier()) {
                                    jj_scanpos = xsp;
                                    if (scanPrefixedIdentifier()) return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Kind 75 is the only token kind identifier() consumes.
     */
    public final boolean scanIdentifier() {
        if (jj_scan_token(75)) return true;
        return false;
    }

    /**
     * Mirrors arrayIdentifier, whose two alternatives are both an identifier; the second try runs
     * from the same start token.
     */
    public final boolean scanArrayIdentifier() {
        Token xsp = jj_scanpos;
        if (scanIdentifier()) {
            jj_scanpos = xsp;
            if (scanIdentifier()) return true;
        }
        return false;
    }

    /**
     * Same order as predicate: parenthesized form, comparison, then the kind-52 prefix form.
     */
    public final boolean scanPredicate() {
        Token xsp = jj_scanpos;
        if (scanParenthesizedPredicate()) {
            jj_scanpos = xsp;
            if (scanComparison()) {
                jj_scanpos = xsp;
                if (scanNotPredicate()) return true;
            }
        }
        return false;
    }

    /**
     * Expression-operator form first, then the modifier form, as comparisonPredicate tries them.
     */
    public final boolean scanComparison() {
        Token xsp = jj_scanpos;
        if (scanExpressionComparison()) {
            jj_scanpos = xsp;
            if (scanModifiedComparison()) return true;
        }
        return false;
    }

    /**
     * An expression followed by an operator kind 28 to 34 or a string operator; the right-hand
     * expression is not scanned.
     */
    public final boolean scanExpressionComparison() {
        if (scanExpression()) return true;
        Token xsp = jj_scanpos;
        if (jj_scan_token(28)) {
            jj_scanpos = xsp;
            if (jj_scan_token(29)) {
                jj_scanpos = xsp;
                if (jj_scan_token(30)) {
                    jj_scanpos = xsp;
                    if (jj_scan_token(31)) {
                        jj_scanpos = xsp;
                        if (jj_scan_token(32)) {
                            jj_scanpos = xsp;
                            if (jj_scan_token(33)) {
                                jj_scanpos = xsp;
                                if (jj_scan_token(34)) {
                                    jj_scanpos = xsp;
                                    if (scanStringOperator()) return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * One modifier kind 44 to 47, then a comparison, which may itself start with another modifier.
     */
    public final boolean scanModifiedComparison() {
        Token xsp = jj_scanpos;
        if (jj_scan_token(44)) {
            jj_scanpos = xsp;
            if (jj_scan_token(45)) {
                jj_scanpos = xsp;
                if (jj_scan_token(46)) {
                    jj_scanpos = xsp;
                    if (jj_scan_token(47)) return true;
                }
            }
        }
        if (scanComparison()) return true;
        return false;
    }

    /**
     * Kinds 14 and 74 only; operator() consumes the closing kind 15 without checking it here.
     */
    public final boolean scanOptions() {
        if (jj_scan_token(14)) return true;
        if (jj_scan_token(74)) return true;
        return false;
    }

    /**
     * Kind 54 then a predicate; used by the slot-0 and slot-1 checks in compoundPredicate.
     */
    public final boolean scanAndPredicate() {
        if (jj_scan_token(54)) return true;
        if (scanPredicate()) return true;
        return false;
    }

    /**
     * One of the six string-operator kinds, in the order stringOperator checks them, then optional
     * options; a failed options scan is rewound so the operator alone still matches.
     */
    public final boolean scanStringOperator() {
        Token xsp = jj_scanpos;
        if (jj_scan_token(42)) {
            jj_scanpos = xsp;
            if (jj_scan_token(43)) {
                jj_scanpos = xsp;
                if (jj_scan_token(35)) {
                    jj_scanpos = xsp;
                    if (jj_scan_token(36)) {
                        jj_scanpos = xsp;
                        if (jj_scan_token(37)) {
                            jj_scanpos = xsp;
                            if (jj_scan_token(38)) return true;
                        }
                    }
                }
            }
        }
        xsp = jj_scanpos;
        if (scanOptions()) jj_scanpos = xsp;
        return false;
    }

    /**
     * Operator tail first, then separator tail, the order expression tests them.
     */
    public final boolean scanExpressionTail() {
        Token xsp = jj_scanpos;
        if (scanOperatorTail()) {
            jj_scanpos = xsp;
            if (scanSeparatorTail()) return true;
        }
        return false;
    }

    /**
     * One of the kinds 23, 24, 26, 25, 27 followed by a primary.
     */
    public final boolean scanOperatorTail() {
        Token xsp = jj_scanpos;
        if (jj_scan_token(23)) {
            jj_scanpos = xsp;
            if (jj_scan_token(24)) {
                jj_scanpos = xsp;
                if (jj_scan_token(26)) {
                    jj_scanpos = xsp;
                    if (jj_scan_token(25)) {
                        jj_scanpos = xsp;
                        if (jj_scan_token(27)) return true;
                    }
                }
            }
        }
        if (scanPrimary()) return true;
        return false;
    }

    /**
     * Kind 53 then a predicate; the other connective form in compoundPredicate.
     */
    public final boolean scanOrPredicate() {
        if (jj_scan_token(53)) return true;
        if (scanPredicate()) return true;
        return false;
    }

    /**
     * Kind 22 followed by a primary.
     */
    public final boolean scanSeparatorTail() {
        if (jj_scan_token(22)) return true;
        if (scanPrimary()) return true;
        return false;
    }

    /**
     * Kind 12 then an expression; the closing kind 13 is left to primary to consume.
     */
    public final boolean scanParenthesizedExpression() {
        if (jj_scan_token(12)) return true;
        if (scanExpression()) return true;
        return false;
    }
}
