/*
 * Swaps in a custom splash screen and extends version-change handling. When the version changes
 * and the old code is nonzero, it resets each account's first-time flag and installs each
 * account's available packs locally on a background task per account. It also replaces the stored
 * system and clears the page view cache before passing to the parent's handling.
 */
package com.quadaza.mowbly.android.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.quadaza.mowbly.accounts.AuthenticationException;
import com.quadaza.mowbly.android.EnterpriseMowbly;
import com.quadaza.mowbly.android.accounts.UserAccount;
import com.quadaza.mowbly.android.service.CustomEnterprisePackManager;
import com.quadaza.mowbly.android.service.CustomEnterprisePreferenceService;
import com.quadaza.mowbly.pack.Pack;
import com.quadaza.mowbly.pack.PackException;

import java.util.List;

/**
 * The CustomEnterprisePage activity.
 * 
 */
public class CustomEnterprisePageActivity extends EnterprisePageActivity {

	@Override
	protected Intent getSplashIntent() {
		return new Intent(this, CustomEnterpriseSplashActivity.class);
	}
	
	@Override
	public void onVersionChange(int oldVersionCode, int newVersionCode) {
		// When the old code is 0, only the parent's handling runs.
		if (oldVersionCode != 0) {
			// Install the local packs of every account before going into the splash screen
			List<UserAccount> accounts = EnterpriseMowbly.getUserAccountManager().getAccounts();		 
			
			CustomEnterprisePreferenceService preferenceService =  
					(CustomEnterprisePreferenceService) EnterpriseMowbly.getPreferenceService();
			
			for(UserAccount userAccount: accounts) {
				if (userAccount != null) {
					preferenceService.resetAccountFirstTime(userAccount);
					// execute returns at once, so super.onVersionChange may run before any pack
					// install finishes.
					new UpdatepackTask(userAccount).execute();
				}
			}
						
			// Remove the system id so that system file will be checked again
			if ((systemService.getSystem() != null)) {
				preferenceService.setSystem(new com.quadaza.mowbly.system.System());
			}
			
			clearPageViewsCache();
		}
		
		super.onVersionChange(oldVersionCode, newVersionCode);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * Installs every available pack for one account. Its Boolean result is ignored because
	 * onPostExecute is empty.
	 */
	public class UpdatepackTask extends AsyncTask<Void, Boolean, Boolean> {
		UserAccount account;
		UpdatepackTask(UserAccount account) {
			this.account = account;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			CustomEnterprisePackManager encterprisePackManager = ((CustomEnterprisePackManager) EnterpriseMowbly.getPackManager());
						
			try {
				List<Pack> packs =  encterprisePackManager.getAvailablePacks(account);
				
				// If one install throws, the loop stops and earlier packs stay installed.
				for(Pack pack: packs) {
					encterprisePackManager.installLocalPack(pack, account);	
				}
				
				return true;
			} catch (AuthenticationException e) {
				e.printStackTrace();
			} catch (PackException e) {
				e.printStackTrace();
			}
			// Reached only after an AuthenticationException or PackException has been printed.
			return false;
	    
		}


	  @Override
	  protected void onPostExecute(final Boolean success) {
	  }
	}
}
