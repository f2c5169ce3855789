/*
 * Drives the CertificationStatus singleton through the helper's certification pushes and a raw
 * CER_STATE broadcast. It checks the guest and user flags, machine-management roles, per-function
 * permissions, admin flags and the entry id. Both tests read the same instance, so each block's
 * assertions follow from the push just before it.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.banner.util.CertificationStatus;

@RunWith(RobolectricTestRunner.class)
public class CertificationRulesTest {
	private static final String AUTH = "jp.co.velralio.advop.auth.";
	private final Panel panel = new Panel();
	private final CertificationStatus status = CertificationStatus.getInstance();

	@Test
	public void machineManagementByDirectAndAuthenticatedUse() {
		// direct use: a cleared bit grants the role
		panel.pushCertification(0x1FE, 0, 0x001);
		// Against the all-set 0x1FF, the value 0x1FE clears only bit 0. By the rule above, this
		// block expects that single cleared bit to grant ADMIN_M and not ADMIN_U.
		assertFalse(status.isGuest());
		assertFalse(status.isAuthUser());
		assertTrue(status.canMachineManage(CertificationStatus.LIMIT_ADMIN_M));
		assertFalse(status.canMachineManage(CertificationStatus.LIMIT_ADMIN_U));
		// a service engineer or creator at the panel holds only those roles
		panel.pushCertification(0x17E, 0, 0x001);
		// With 0x17E the same direct use withdraws ADMIN_M, even though bit 0 is still clear, and
		// grants C_SERVICE.
		assertFalse(status.canMachineManage(CertificationStatus.LIMIT_ADMIN_M));
		assertTrue(status.canMachineManage(CertificationStatus.LIMIT_C_SERVICE));
		// an authenticated user: roles whose authentication is not set are granted
		panel.pushCertification(0x1E1, 1, 0x011);
		// Here the expected results reverse the direct-use case: ADMIN_U is granted and ADMIN_M
		// refused.
		assertTrue(status.isAuthUser());
		assertFalse(status.canMachineManage(CertificationStatus.LIMIT_ADMIN_M));
		assertTrue(status.canMachineManage(CertificationStatus.LIMIT_ADMIN_U));
		// a guest holds none
		panel.pushCertification(0x011, 0, 0x011);
		assertTrue(status.isGuest());
		assertFalse(status.canMachineManage(CertificationStatus.LIMIT_ADMIN_U));
	}

	@Test
	public void permissionsAdminsAndEntryId() {
		panel.pushCertification(0x1F2, 1, 0x01F);
		// A SYS permission key carries a comma and a four-digit suffix. With 0x1F2, suffix 0001 is
		// granted and 0010 refused.
		assertTrue(status.hasPermission(CertificationStatus.AUTH_LIMIT_FUNC_SYS + ",0001", 0));
		assertFalse(status.hasPermission(CertificationStatus.AUTH_LIMIT_FUNC_SYS + ",0010", 0));
		assertTrue(status.hasPermission(CertificationStatus.AUTH_LIMIT_FUNC_COPY, 0));
		assertFalse(status.hasPermission(CertificationStatus.AUTH_LIMIT_FUNC_FAX, 0));
		assertFalse(status.hasPermission(CertificationStatus.AUTH_LIMIT_FUNC_SCAN, 0));

		assertTrue(status.isMachineAdmin());
		assertFalse(status.isUserAdmin());
		assertTrue(status.isDocAdmin());
		assertFalse(status.isPanelService());
		assertTrue(status.isMachineAdminSettingEnable());
		assertTrue(status.isUserAuthAvailable());
		assertTrue(status.isAdminAuthAvailable());
		// 4711 is not among this push's arguments, so it comes from the helper's own push.
		assertEquals(4711, status.getEntryId());

		// sdkj: the product's entry decides
		ArrayList<HashMap<String, Object>> products = new ArrayList<HashMap<String, Object>>();
		products.add(product(7L, 0));
		products.add(product(8L, 1));
		// The raw broadcast carries only the sys value and the product list. The entry id falls
		// back to -1, as the last assertion shows.
		panel.send(new Intent(AUTH + "CER_STATE").putExtra("limit_func_sys", 0x1F2).putExtra("limit_func_sdkj", products));
		assertTrue(status.hasPermission(CertificationStatus.AUTH_LIMIT_FUNC_SDKJ, 7));
		assertFalse(status.hasPermission(CertificationStatus.AUTH_LIMIT_FUNC_SDKJ, 8));
		// Product 9 has no entry in the list, so it is refused just like the product with enable
		// 1.
		assertFalse(status.hasPermission(CertificationStatus.AUTH_LIMIT_FUNC_SDKJ, 9));
		assertEquals(-1, status.getEntryId());
	}

	/**
	 * Builds one sdkj list entry: the product id as a Long and its enable flag as an Integer. In
	 * the test above, enable 0 grants the product and enable 1 refuses it.
	 */
	private static HashMap<String, Object> product(long id, int enable) {
		HashMap<String, Object> product = new HashMap<String, Object>();
		product.put(CertificationStatus.AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_PRODUCTID, id);
		product.put(CertificationStatus.AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_ENABLE, enable);
		return product;
	}
}
