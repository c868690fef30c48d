/*
 * Holds the device, firmware, SIM card, mobile data and mobile setup option gathered for pairing.
 * Instances come only from Builder.build, since the constructor is private, and they offer getters
 * but no setters. Builder fields left unset reach the result as null, and an unset setup option
 * reaches it as 0, which equals MobileSetupOption.NotAvailable.
 */
package com.zenvalin.mobile_sdk.nubo.wizard.pair.configuration;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Device;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Firmware;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Mobile;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.SimCard;

public class PairConfiguration {
	private Device _device;
	private Firmware _firmware;
	private SimCard _simCard;
	private int _mobileSetupOption;
	private Mobile _mobile;

	/**
	 * The parameter order differs from the field order, and build passes its arguments in this
	 * order.
	 */
	private PairConfiguration(
		Firmware firmware, Device device, int mobileSetupOption, SimCard simCard, Mobile mobile
	) {
		_firmware = firmware;
		_device = device;
		_mobileSetupOption = mobileSetupOption;
		_simCard = simCard;
		_mobile = mobile;
	}

	public Device getDevice() {
		return _device;
	}

	public Firmware getFirmware() {
		return _firmware;
	}

	public Mobile getMobile() {
		return _mobile;
	}

	public int getMobileSetupOption() {
		return _mobileSetupOption;
	}

	public SimCard getSimCard() {
		return _simCard;
	}

	@NonNull
	@Override
	public String toString() {
		// Device and firmware are left out of this text.
		return "PairConfiguration{" +
			"_mobileSetupOption=" +
			_mobileSetupOption +
			", _simCard=" +
			_simCard +
			", _mobile=" +
			_mobile +
			'}';
	}

	public static class Builder {
		private Firmware _firmware;
		private Device _device;
		private int _mobileSetupOption;
		private SimCard _simCard;
		private Mobile _mobile;

		/**
		 * Each call makes a new object holding the same references, so the builder can be reused
		 * and later changes to it do not affect results already built.
		 */
		public PairConfiguration build() {
			return new PairConfiguration(_firmware, _device, _mobileSetupOption, _simCard, _mobile);
		}

		public Builder device(Device device) {
			_device = device;
			return this;
		}

		public Builder firmware(Firmware firmware) {
			_firmware = firmware;
			return this;
		}

		public Mobile getMobile() {
			return _mobile;
		}

		public SimCard getSimCard() {
			return _simCard;
		}

		public Builder mobile(Mobile mobile) {
			_mobile = mobile;
			return this;
		}

		public Builder mobileSetupOption(@MobileSetupOption int mobileSetupOption) {
			_mobileSetupOption = mobileSetupOption;
			return this;
		}

		public Builder simCard(SimCard simCard) {
			_simCard = simCard;
			return this;
		}
	}
}
