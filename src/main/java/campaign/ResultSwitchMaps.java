/*
 * Builds two lookup tables, one for each result enum, that turn a constant's ordinal into a small
 * case number so code can switch on the table entry. Both arrays are filled once by the static
 * initializer when the class loads. Ordinals that are not listed stay 0. Each assignment catches
 * NoSuchFieldError, so a constant that is absent at runtime leaves its slot at 0 instead of
 * failing class loading.
 */
package campaign;

import com.galmefen.piano.keyboard.campaign.referrals.ReferralsManager;
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager$VoucherResult;

public abstract class ResultSwitchMaps {

    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$campaign$referrals$ReferralsManager$ReferralResult;

    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$vouchers$VoucherifyManager$VoucherResult;

    static {
        // Sizing the array by values().length gives every ordinal a slot, so a lookup for any
        // constant stays in range.
        int[] referralResults = new int[ReferralsManager.ReferralResult.values().length];
        try {
            // CLAIM_POSTPONED maps to case 1 and SUCCESS maps to case 2.
            referralResults[ReferralsManager.ReferralResult.CLAIM_POSTPONED.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            referralResults[ReferralsManager.ReferralResult.SUCCESS.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        $SwitchMap$com$galmefen$piano$keyboard$campaign$referrals$ReferralsManager$ReferralResult = referralResults;
        int[] voucherResults = new int[VoucherifyManager$VoucherResult.values().length];
        try {
            // The voucher table numbers its cases in the opposite order: SUCCESS is case 1 and
            // REDEEM_POSTPONED is case 2.
            voucherResults[VoucherifyManager$VoucherResult.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            voucherResults[VoucherifyManager$VoucherResult.REDEEM_POSTPONED.ordinal()] = 2;
        } catch (NoSuchFieldError unused4) {
        }
        $SwitchMap$com$galmefen$piano$keyboard$vouchers$VoucherifyManager$VoucherResult = voucherResults;
    }
}
