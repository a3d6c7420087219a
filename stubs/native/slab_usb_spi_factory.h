/* Factory pin configuration of the USB-to-SPI stand-in (see slab_usb_spi.c). */
static const uint8_t FACTORY_PINS_2130[20] = {0};
