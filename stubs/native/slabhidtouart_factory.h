/* Factory values of the HID-to-UART stand-in (see slabhidtouart.c). */
static const uint8_t FACTORY_PINS_2110[13] = {0};
static const int FACTORY_SUSPEND_2110[5] = {0};
static const uint8_t FACTORY_PINS_2114[14] = {0};
static const int FACTORY_SUSPEND_2114[5] = {0};
static const uint8_t FACTORY_OTP_LEGACY[36] = {0};
static const uint8_t FACTORY_OTP_ENHANCED[56] = {0};
